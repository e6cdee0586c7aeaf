#!/usr/bin/env python3
"""Encodes the Compose app's JS core into the R.raw.bundle format that runtime/Bundle.kt reads:
bytes 0-15 AES-128 key, 16-31 IV, then AES/CTR/NoPadding ciphertext of the zlib-compressed UTF-8 JS.
Usage: bundle.py <js dir> <output file>   (the *.js files are joined in name order)"""
import hashlib, os, subprocess, sys, zlib

src, out = sys.argv[1], sys.argv[2]
names = sorted(n for n in os.listdir(src) if n.endswith(".js"))
js = "".join("// " + n + "\n" + open(os.path.join(src, n), encoding="utf-8").read() + "\n" for n in names).encode("utf-8")
digest = hashlib.sha256(js).digest()  # key and IV follow the source, so the same source gives the same file
key, iv = digest[:16], digest[16:32]
data = subprocess.run(["openssl", "enc", "-aes-128-ctr", "-K", key.hex(), "-iv", iv.hex()],
                      input=zlib.compress(js, 9), stdout=subprocess.PIPE, check=True).stdout
os.makedirs(os.path.dirname(os.path.abspath(out)), exist_ok=True)
with open(out, "wb") as f:
    f.write(key + iv + data)
