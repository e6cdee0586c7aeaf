/*
 * Answers Cognito User Pools and Cognito Identity JSON requests from in-memory maps, dispatching
 * on the X-Amz-Target header to one private method per operation. Users, refresh tokens, pending
 * SRP sign-ins and identities live in instance fields shared by all requests, and each entry point
 * is synchronized on the instance. A USER_SRP_AUTH InitiateAuth stores a pending entry under its
 * random secret block, and RespondToAuthChallenge must present that block, which it removes,
 * before tokens are issued. The access-token operations pass the token through verify and then
 * look the user up again by the issuer's pool and the username claim.
 */
package stubs.views;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import stubs.views.ViewsServer.Request;
import stubs.views.ViewsServer.Response;

/**
 * Stand-in for AWS Cognito User Pools (`cognito-idp`, AWS JSON 1.1, the ops the AWS Android SDK's
 * CognitoUser/CognitoUserPool send) and Cognito Identity (`cognito-identity`, GetId and
 * credentials for S3). In memory. Sign-in is SRP-6a as the SDK computes it (3072-bit group, g=2,
 * HKDF "Caldera Derived Key"), so a wrong password fails. Tokens are HS256 JWTs signed with a key
 * made at start. Users signing up without an email are confirmed at once (as a pre-sign-up
 * trigger would); verification codes are printed to stdout and kept for `GET /_codes?user=`.
 * The client secret hash is not checked. App clients map to pools through the property
 * `stubs.cognito.clients` (clientId:poolId,...), default the app's own ids.
 */
class CognitoStub {
    private static final BigInteger N = new BigInteger(
            "FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22514A08798E3404DDEF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7EDEE386BFB5A899FA5AE9F24117C4B1FE649286651ECE45B3DC2007CB8A163BF0598DA48361C55D39A69163FA8FD24CF5F83655D23DCA3AD961C62F356208552BB9ED529077096966D670C354E4ABC9804F1746C08CA18217C32905E462E36CE3BE39E772C180E86039B2783A2EC07A28FB5C55DF06F4C52C9DE2BCBF6955817183995497CEA956AE515D2261898FA051015728E5A8AAAC42DAD33170D04507A33A85521ABDF1CBA64ECFB850458DBEF0A8AEA71575D060C7DB3970F85A6E1E4C7ABF5AE8CDB0933D71E8C94E04A25619DCEE3D2261AD2EE6BF12FFA06D98A0864D87602733EC86A64521F2B18177B200CBBE117577A615D6C770988C0BAD946E208E24FA074E5AB3143DB5BFCE0FD108E4B82D120A93AD2CAFFFFFFFFFFFFFFFF",
            16);
    private static final BigInteger G = BigInteger.valueOf(2);
    private static final BigInteger K = new BigInteger(1, sha256(N.toByteArray(), G.toByteArray()));
    private static final long TOKEN_SECONDS = 3600;

    private final SecureRandom random = new SecureRandom();
    private final byte[] signingKey = new byte[32];
    private final Map<String, String> clientPools = new HashMap<>();
    /** poolId -> username -> user */
    private final Map<String, Map<String, User>> pools = new HashMap<>();
    /** secret block -> pending SRP sign-in */
    private final Map<String, Pending> pending = new HashMap<>();
    /** refresh token -> user */
    private final Map<String, User> refreshTokens = new HashMap<>();
    /** identity id -> logins it was made for */
    private final Map<String, String> identities = new HashMap<>();

    static class User {
        String pool;
        String clientId;
        String username;
        String sub = UUID.randomUUID().toString();
        BigInteger salt;
        BigInteger verifier;
        boolean confirmed;
        long tokensValidAfter;
        final Map<String, String> attributes = new LinkedHashMap<>();
        /** purpose (signup, email, forgot) -> code */
        final Map<String, String> codes = new LinkedHashMap<>();
    }

    private static class Pending {
        User user;
        BigInteger a;
        BigInteger b;
        BigInteger bigB;
    }

    CognitoStub() {
        random.nextBytes(signingKey);
        String clients = System.getProperty("stubs.cognito.clients",
                "YOUR_STAGE_CLIENT_ID:YOUR_STAGE_USER_POOL_ID,YOUR_PROD_CLIENT_ID:YOUR_PROD_USER_POOL_ID");
        for (String pair : clients.split(",")) {
            String[] p = pair.trim().split(":", 2);
            if (p.length == 2) clientPools.put(p[0], p[1]);
        }
    }

    // ---------------------------------------------------------------- User Pools

    synchronized Response handleUserPools(Request req) {
        String target = req.header("X-Amz-Target");
        if (target == null || !target.startsWith("AWSCognitoIdentityProviderService.")) {
            return error("UnknownOperationException", "Unknown operation " + target);
        }
        String op = target.substring(target.indexOf('.') + 1);
        JsonObject in = req.json().getAsJsonObject();
        try {
            switch (op) {
                case "SignUp": return ok(signUp(in));
                case "ConfirmSignUp": return ok(confirmSignUp(in));
                case "ResendConfirmationCode": return ok(resendConfirmationCode(in));
                case "InitiateAuth": return ok(initiateAuth(in));
                case "RespondToAuthChallenge": return ok(respondToAuthChallenge(in));
                case "GetUser": return ok(getUser(in));
                case "UpdateUserAttributes": return ok(updateUserAttributes(in));
                case "GetUserAttributeVerificationCode": return ok(getUserAttributeVerificationCode(in));
                case "VerifyUserAttribute": return ok(verifyUserAttribute(in));
                case "ChangePassword": return ok(changePassword(in));
                case "ForgotPassword": return ok(forgotPassword(in));
                case "ConfirmForgotPassword": return ok(confirmForgotPassword(in));
                case "GlobalSignOut": return ok(globalSignOut(in));
                case "RevokeToken": return ok(revokeToken(in));
                case "DeleteUser": return ok(deleteUser(in));
                default: return error("UnknownOperationException", "Unknown operation " + op);
            }
        } catch (CognitoException e) {
            return error(e.type, e.getMessage());
        }
    }

    private JsonObject signUp(JsonObject in) {
        String pool = poolOf(in);
        String username = str(in, "Username");
        Map<String, User> users = users(pool);
        if (username == null || username.isEmpty()) throw new CognitoException("InvalidParameterException", "Username is required");
        if (users.containsKey(username)) throw new CognitoException("UsernameExistsException", "User already exists");
        User u = new User();
        u.pool = pool;
        u.clientId = str(in, "ClientId");
        u.username = username;
        setPassword(u, checkPassword(str(in, "Password")));
        readAttributes(in.getAsJsonArray("UserAttributes"), u.attributes);
        u.attributes.put("sub", u.sub);
        users.put(username, u);
        JsonObject out = new JsonObject();
        out.addProperty("UserSub", u.sub);
        String email = u.attributes.get("email");
        if (email == null) {
            u.confirmed = true;
        } else {
            u.attributes.put("email_verified", "false");
            out.add("CodeDeliveryDetails", sendCode(u, "signup", "email"));
        }
        out.addProperty("UserConfirmed", u.confirmed);
        return out;
    }

    private JsonObject confirmSignUp(JsonObject in) {
        User u = findUser(poolOf(in), str(in, "Username"));
        if (u.confirmed) throw new CognitoException("NotAuthorizedException", "User cannot be confirmed. Current status is CONFIRMED");
        checkCode(u, "signup", str(in, "ConfirmationCode"));
        u.confirmed = true;
        if (u.attributes.containsKey("email")) u.attributes.put("email_verified", "true");
        return new JsonObject();
    }

    private JsonObject resendConfirmationCode(JsonObject in) {
        User u = findUser(poolOf(in), str(in, "Username"));
        if (u.confirmed || !u.attributes.containsKey("email")) {
            throw new CognitoException("InvalidParameterException", "User is already confirmed.");
        }
        JsonObject out = new JsonObject();
        out.add("CodeDeliveryDetails", sendCode(u, "signup", "email"));
        return out;
    }

    private JsonObject initiateAuth(JsonObject in) {
        String pool = poolOf(in);
        String flow = str(in, "AuthFlow");
        JsonObject params = in.has("AuthParameters") ? in.getAsJsonObject("AuthParameters") : new JsonObject();
        JsonObject out = new JsonObject();
        if ("REFRESH_TOKEN_AUTH".equals(flow) || "REFRESH_TOKEN".equals(flow)) {
            User u = refreshTokens.get(str(params, "REFRESH_TOKEN"));
            if (u == null || !u.pool.equals(pool)) throw new CognitoException("NotAuthorizedException", "Invalid Refresh Token");
            out.add("AuthenticationResult", tokens(u, null));
            out.add("ChallengeParameters", new JsonObject());
            return out;
        }
        User u = signInUser(pool, str(params, "USERNAME"));
        // Every client may use USER_PASSWORD_AUTH here, whereas Cognito rejects this flow unless
        // the app client has it enabled.
        if ("USER_PASSWORD_AUTH".equals(flow)) {
            if (!matches(u, str(params, "PASSWORD"))) throw new CognitoException("NotAuthorizedException", "Incorrect username or password.");
            out.add("AuthenticationResult", tokens(u, newRefreshToken(u)));
            out.add("ChallengeParameters", new JsonObject());
            return out;
        }
        if (!"USER_SRP_AUTH".equals(flow)) throw new CognitoException("InvalidParameterException", "Unsupported AuthFlow " + flow);
        Pending p = new Pending();
        p.user = u;
        p.a = new BigInteger(str(params, "SRP_A"), 16);
        if (p.a.mod(N).signum() == 0) throw new CognitoException("InvalidParameterException", "Invalid SRP_A");
        p.b = new BigInteger(1024, random).mod(N);
        p.bigB = K.multiply(u.verifier).add(G.modPow(p.b, N)).mod(N);
        byte[] block = new byte[64];
        random.nextBytes(block);
        String secretBlock = Base64.getEncoder().encodeToString(block);
        pending.put(secretBlock, p);
        JsonObject challenge = new JsonObject();
        challenge.addProperty("SALT", u.salt.toString(16));
        challenge.addProperty("SECRET_BLOCK", secretBlock);
        challenge.addProperty("SRP_B", p.bigB.toString(16));
        challenge.addProperty("USERNAME", u.username);
        challenge.addProperty("USER_ID_FOR_SRP", u.username);
        out.addProperty("ChallengeName", "PASSWORD_VERIFIER");
        out.add("ChallengeParameters", challenge);
        return out;
    }

    private JsonObject respondToAuthChallenge(JsonObject in) {
        String name = str(in, "ChallengeName");
        JsonObject r = in.has("ChallengeResponses") ? in.getAsJsonObject("ChallengeResponses") : new JsonObject();
        if (!"PASSWORD_VERIFIER".equals(name)) throw new CognitoException("InvalidParameterException", "Unsupported challenge " + name);
        String secretBlock = str(r, "PASSWORD_CLAIM_SECRET_BLOCK");
        Pending p = secretBlock == null ? null : pending.remove(secretBlock);
        if (p == null) throw new CognitoException("NotAuthorizedException", "Invalid session for the user.");
        User u = p.user;
        BigInteger uu = new BigInteger(1, sha256(p.a.toByteArray(), p.bigB.toByteArray()));
        BigInteger s = p.a.multiply(u.verifier.modPow(uu, N)).modPow(p.b, N);
        byte[] key = hkdf(s.toByteArray(), uu.toByteArray(), "Caldera Derived Key", 16);
        byte[] expected = hmac(key,
                poolName(u.pool).getBytes(StandardCharsets.UTF_8),
                u.username.getBytes(StandardCharsets.UTF_8),
                Base64.getDecoder().decode(secretBlock),
                String.valueOf(str(r, "TIMESTAMP")).getBytes(StandardCharsets.UTF_8));
        byte[] claimed = Base64.getDecoder().decode(String.valueOf(str(r, "PASSWORD_CLAIM_SIGNATURE")));
        if (!MessageDigest.isEqual(expected, claimed)) throw new CognitoException("NotAuthorizedException", "Incorrect username or password.");
        JsonObject out = new JsonObject();
        out.add("AuthenticationResult", tokens(u, newRefreshToken(u)));
        out.add("ChallengeParameters", new JsonObject());
        return out;
    }

    private JsonObject getUser(JsonObject in) {
        User u = byAccessToken(in);
        JsonObject out = new JsonObject();
        out.addProperty("Username", u.username);
        JsonArray attrs = new JsonArray();
        for (Map.Entry<String, String> a : u.attributes.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("Name", a.getKey());
            o.addProperty("Value", a.getValue());
            attrs.add(o);
        }
        out.add("UserAttributes", attrs);
        return out;
    }

    private JsonObject updateUserAttributes(JsonObject in) {
        User u = byAccessToken(in);
        Map<String, String> changes = new LinkedHashMap<>();
        readAttributes(in.getAsJsonArray("UserAttributes"), changes);
        JsonArray deliveries = new JsonArray();
        for (Map.Entry<String, String> c : changes.entrySet()) {
            if (c.getKey().equals("sub") || c.getKey().equals("email_verified")) continue;
            if (c.getKey().equals("email")) {
                User other = byEmail(u.pool, c.getValue());
                if (other != null && other != u) throw new CognitoException("AliasExistsException", "An account with the given email already exists.");
                u.attributes.put("email", c.getValue());
                u.attributes.put("email_verified", "false");
                deliveries.add(sendCode(u, "email", "email"));
            } else {
                u.attributes.put(c.getKey(), c.getValue());
            }
        }
        JsonObject out = new JsonObject();
        out.add("CodeDeliveryDetailsList", deliveries);
        return out;
    }

    private JsonObject getUserAttributeVerificationCode(JsonObject in) {
        User u = byAccessToken(in);
        String attr = str(in, "AttributeName");
        if (!"email".equals(attr) || !u.attributes.containsKey("email")) {
            throw new CognitoException("InvalidParameterException", "No " + attr + " to verify");
        }
        JsonObject out = new JsonObject();
        out.add("CodeDeliveryDetails", sendCode(u, "email", "email"));
        return out;
    }

    private JsonObject verifyUserAttribute(JsonObject in) {
        User u = byAccessToken(in);
        String attr = str(in, "AttributeName");
        checkCode(u, "email".equals(attr) ? "email" : attr, str(in, "Code"));
        u.attributes.put(attr + "_verified", "true");
        return new JsonObject();
    }

    private JsonObject changePassword(JsonObject in) {
        User u = byAccessToken(in);
        if (!matches(u, str(in, "PreviousPassword"))) throw new CognitoException("NotAuthorizedException", "Incorrect username or password.");
        setPassword(u, checkPassword(str(in, "ProposedPassword")));
        return new JsonObject();
    }

    private JsonObject forgotPassword(JsonObject in) {
        User u = findUser(poolOf(in), str(in, "Username"));
        if (!"true".equals(u.attributes.get("email_verified"))) {
            throw new CognitoException("InvalidParameterException", "Cannot reset password for the user as there is no registered/verified email or phone_number");
        }
        JsonObject out = new JsonObject();
        out.add("CodeDeliveryDetails", sendCode(u, "forgot", "email"));
        return out;
    }

    private JsonObject confirmForgotPassword(JsonObject in) {
        User u = findUser(poolOf(in), str(in, "Username"));
        checkCode(u, "forgot", str(in, "ConfirmationCode"));
        setPassword(u, checkPassword(str(in, "Password")));
        u.confirmed = true;
        return new JsonObject();
    }

    private JsonObject globalSignOut(JsonObject in) {
        User u = byAccessToken(in);
        u.tokensValidAfter = System.currentTimeMillis() / 1000 + 1;
        refreshTokens.values().removeIf(x -> x == u);
        return new JsonObject();
    }

    private JsonObject revokeToken(JsonObject in) {
        // ClientId is ignored here, and access tokens already issued stay valid until they expire.
        // Cognito checks that the token belongs to the client and also invalidates the tokens
        // issued from the revoked refresh token.
        refreshTokens.remove(str(in, "Token"));
        return new JsonObject();
    }

    private JsonObject deleteUser(JsonObject in) {
        User u = byAccessToken(in);
        deleteUser(u.pool, u.username);
        return new JsonObject();
    }

    /** Removes a user from a pool (also used when the API deletes its account). */
    synchronized void deleteUser(String pool, String username) {
        User u = users(pool).remove(username);
        if (u != null) refreshTokens.values().removeIf(x -> x == u);
    }

    // ---------------------------------------------------------------- tokens

    private JsonObject tokens(User u, String refreshToken) {
        long now = System.currentTimeMillis() / 1000;
        if (now < u.tokensValidAfter) now = u.tokensValidAfter;
        // The issuer is a local URL. Cognito's issuer is the regional cognito-idp amazonaws.com
        // host followed by the pool id, so a client that checks iss against that form rejects
        // these tokens.
        String iss = "https://cognito-idp.local/" + u.pool;
        JsonObject id = new JsonObject();
        id.addProperty("sub", u.sub);
        id.addProperty("aud", u.clientId);
        id.addProperty("iss", iss);
        id.addProperty("token_use", "id");
        id.addProperty("auth_time", now);
        id.addProperty("iat", now);
        id.addProperty("exp", now + TOKEN_SECONDS);
        id.addProperty("cognito:username", u.username);
        id.addProperty("preferred_username", preferredUsername(u));
        String email = u.attributes.get("email");
        if (email != null) id.addProperty("email", email);
        id.addProperty("email_verified", "true".equals(u.attributes.get("email_verified")));
        for (Map.Entry<String, String> a : u.attributes.entrySet()) {
            if (a.getKey().startsWith("custom:") || a.getKey().equals("locale")) id.addProperty(a.getKey(), a.getValue());
        }
        JsonObject access = new JsonObject();
        access.addProperty("sub", u.sub);
        access.addProperty("client_id", u.clientId);
        access.addProperty("iss", iss);
        access.addProperty("token_use", "access");
        access.addProperty("scope", "aws.cognito.signin.user.admin");
        access.addProperty("auth_time", now);
        access.addProperty("iat", now);
        access.addProperty("exp", now + TOKEN_SECONDS);
        access.addProperty("username", u.username);
        JsonObject out = new JsonObject();
        out.addProperty("IdToken", jwt(id));
        out.addProperty("AccessToken", jwt(access));
        if (refreshToken != null) out.addProperty("RefreshToken", refreshToken);
        out.addProperty("ExpiresIn", TOKEN_SECONDS);
        out.addProperty("TokenType", "Bearer");
        return out;
    }

    /** The API's display name wins; else the attributes the sign-up gave. */
    private String preferredUsername(User u) {
        String name = displayNames.apply(u.username);
        if (name == null) name = u.attributes.get("preferred_username");
        if (name == null) name = u.attributes.get("custom:signup");
        return name == null ? u.username : name;
    }

    /** Set by the API: its user name for a Cognito user name, or null. */
    java.util.function.Function<String, String> displayNames = username -> null;

    private String newRefreshToken(User u) {
        byte[] b = new byte[48];
        random.nextBytes(b);
        String t = Base64.getUrlEncoder().withoutPadding().encodeToString(b);
        refreshTokens.put(t, u);
        return t;
    }

    private String jwt(JsonObject claims) {
        Base64.Encoder enc = Base64.getUrlEncoder().withoutPadding();
        // Tokens are signed with HMAC-SHA256 under a key drawn per instance. Cognito signs with
        // RS256 keys published at the pool's JWKS endpoint, so checks against those keys fail
        // here, and tokens from an earlier run no longer verify.
        String head = enc.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\",\"kid\":\"stub\"}".getBytes(StandardCharsets.UTF_8));
        String body = enc.encodeToString(ViewsServer.GSON.toJson(claims).getBytes(StandardCharsets.UTF_8));
        String sig = enc.encodeToString(hmac(signingKey, (head + "." + body).getBytes(StandardCharsets.UTF_8)));
        return head + "." + body + "." + sig;
    }

    /** The claims of a token this stand-in signed, still unexpired and of the given use, else null. */
    synchronized JsonObject verify(String token, String use) {
        if (token == null) return null;
        String[] parts = token.trim().split("\\.");
        if (parts.length != 3) return null;
        try {
            byte[] sig = Base64.getUrlDecoder().decode(parts[2]);
            byte[] expected = hmac(signingKey, (parts[0] + "." + parts[1]).getBytes(StandardCharsets.UTF_8));
            if (!MessageDigest.isEqual(sig, expected)) return null;
            JsonObject claims = com.google.gson.JsonParser.parseString(
                    new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            if (!use.equals(str(claims, "token_use"))) return null;
            if (claims.get("exp").getAsLong() < System.currentTimeMillis() / 1000) return null;
            return claims;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private User byAccessToken(JsonObject in) {
        JsonObject claims = verify(str(in, "AccessToken"), "access");
        if (claims == null) throw new CognitoException("NotAuthorizedException", "Invalid Access Token");
        String pool = str(claims, "iss").substring("https://cognito-idp.local/".length());
        User u = users(pool).get(str(claims, "username"));
        if (u == null) throw new CognitoException("UserNotFoundException", "User does not exist.");
        if (claims.get("iat").getAsLong() < u.tokensValidAfter) throw new CognitoException("NotAuthorizedException", "Access Token has been revoked");
        return u;
    }

    /** Attributes of a user, or null (for the API). */
    synchronized Map<String, String> attributes(String pool, String username) {
        User u = users(pool).get(username);
        return u == null ? null : u.attributes;
    }

    // ---------------------------------------------------------------- codes

    private JsonObject sendCode(User u, String purpose, String attribute) {
        // Codes never expire here and stay valid until used or until a new code of the same
        // purpose replaces them. Cognito's verification and reset codes expire after a set time.
        String code = String.format("%06d", random.nextInt(1000000));
        u.codes.put(purpose, code);
        System.out.println("[cognito] " + purpose + " code for " + u.username + " <" + u.attributes.get("email") + ">: " + code);
        JsonObject d = new JsonObject();
        String email = u.attributes.get(attribute);
        d.addProperty("Destination", email == null ? "" : email.charAt(0) + "***" + email.substring(Math.max(0, email.indexOf('@'))));
        d.addProperty("DeliveryMedium", "EMAIL");
        d.addProperty("AttributeName", attribute);
        return d;
    }

    private void checkCode(User u, String purpose, String code) {
        String expected = u.codes.get(purpose);
        if (expected == null || !expected.equals(code)) throw new CognitoException("CodeMismatchException", "Invalid verification code provided, please try again.");
        u.codes.remove(purpose);
    }

    /** Stub only: the codes last sent to a user, found by user name or email, in any pool. */
    synchronized JsonObject codesFor(String who) {
        JsonObject out = new JsonObject();
        for (Map<String, User> users : pools.values()) {
            for (User u : users.values()) {
                if (u.username.equals(who) || (who != null && who.equalsIgnoreCase(u.attributes.get("email")))) {
                    for (Map.Entry<String, String> c : u.codes.entrySet()) out.addProperty(c.getKey(), c.getValue());
                }
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- users and passwords

    private String poolOf(JsonObject in) {
        String clientId = str(in, "ClientId");
        String pool = clientPools.get(clientId);
        if (pool == null) throw new CognitoException("ResourceNotFoundException", "User pool client " + clientId + " does not exist.");
        return pool;
    }

    private Map<String, User> users(String pool) {
        return pools.computeIfAbsent(pool, p -> new LinkedHashMap<>());
    }

    /** By user name, or by email (the pool's sign-in alias). */
    private User findUser(String pool, String name) {
        User u = name == null ? null : users(pool).get(name);
        if (u == null && name != null) u = byEmail(pool, name);
        if (u == null) throw new CognitoException("UserNotFoundException", "Username/client id combination not found.");
        return u;
    }

    private User signInUser(String pool, String name) {
        User u;
        try {
            u = findUser(pool, name);
        } catch (CognitoException e) {
            throw new CognitoException("UserNotFoundException", "User does not exist.");
        }
        if (!u.confirmed) throw new CognitoException("UserNotConfirmedException", "User is not confirmed.");
        return u;
    }

    private User byEmail(String pool, String email) {
        for (User u : users(pool).values()) {
            if (email.equalsIgnoreCase(u.attributes.get("email")) && "true".equals(u.attributes.get("email_verified"))) return u;
        }
        return null;
    }

    private static String checkPassword(String password) {
        // Only a minimum length of six is enforced. Cognito applies the pool's configured password
        // policy, and its default also asks for a longer password and several character classes.
        if (password == null || password.length() < 6) {
            throw new CognitoException("InvalidPasswordException", "Password did not conform with policy: Password not long enough");
        }
        return password;
    }

    private void setPassword(User u, String password) {
        byte[] salt = new byte[16];
        random.nextBytes(salt);
        u.salt = new BigInteger(1, salt);
        u.verifier = G.modPow(x(u, password), N);
    }

    private boolean matches(User u, String password) {
        return password != null && G.modPow(x(u, password), N).equals(u.verifier);
    }

    /** x = H(salt | H(poolName | username | ":" | password)) */
    private static BigInteger x(User u, String password) {
        byte[] inner = sha256((poolName(u.pool) + u.username + ":" + password).getBytes(StandardCharsets.UTF_8));
        return new BigInteger(1, sha256(u.salt.toByteArray(), inner));
    }

    /** The part of the pool id after its region prefix, as the SDK uses it. */
    private static String poolName(String poolId) {
        return poolId.contains("_") ? poolId.split("_", 2)[1] : poolId;
    }

    private static void readAttributes(JsonArray attrs, Map<String, String> into) {
        if (attrs == null) return;
        for (JsonElement e : attrs) {
            JsonObject a = e.getAsJsonObject();
            into.put(str(a, "Name"), str(a, "Value"));
        }
    }

    // ---------------------------------------------------------------- Cognito Identity

    synchronized Response handleIdentity(Request req) {
        String target = req.header("X-Amz-Target");
        String op = target == null ? "" : target.substring(target.indexOf('.') + 1);
        JsonObject in = req.json().getAsJsonObject();
        JsonObject out = new JsonObject();
        switch (op) {
            case "GetId": {
                String pool = str(in, "IdentityPoolId");
                String region = pool != null && pool.contains(":") ? pool.substring(0, pool.indexOf(':')) : "us-east-2";
                String id = region + ":" + UUID.randomUUID();
                // Logins are stored as text but never validated. Cognito Identity checks the
                // provider tokens in Logins before returning an identity id.
                identities.put(id, String.valueOf(in.get("Logins")));
                out.addProperty("IdentityId", id);
                return ok(out);
            }
            case "GetCredentialsForIdentity": {
                String id = str(in, "IdentityId");
                if (!identities.containsKey(id)) return error("ResourceNotFoundException", "Identity '" + id + "' not found.");
                JsonObject c = new JsonObject();
                // These values are random strings that no AWS service accepts. Cognito Identity
                // returns temporary AWS credentials that can sign requests to services such as S3.
                c.addProperty("AccessKeyId", "ASIASTUB" + Long.toHexString(random.nextLong()).toUpperCase());
                c.addProperty("SecretKey", Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()));
                c.addProperty("SessionToken", Long.toHexString(random.nextLong()));
                c.addProperty("Expiration", System.currentTimeMillis() / 1000 + TOKEN_SECONDS);
                out.addProperty("IdentityId", id);
                out.add("Credentials", c);
                return ok(out);
            }
            case "GetOpenIdToken": {
                JsonObject claims = new JsonObject();
                // Whether the identity exists is not checked here, while Cognito Identity answers
                // an unknown identity id with ResourceNotFoundException.
                claims.addProperty("sub", str(in, "IdentityId"));
                claims.addProperty("token_use", "openid");
                claims.addProperty("exp", System.currentTimeMillis() / 1000 + TOKEN_SECONDS);
                out.addProperty("IdentityId", str(in, "IdentityId"));
                out.addProperty("Token", jwt(claims));
                return ok(out);
            }
            default:
                return error("UnknownOperationException", "Unknown operation " + op);
        }
    }

    // ---------------------------------------------------------------- helpers

    private static Response ok(JsonObject out) {
        return Response.json(200, out, "application/x-amz-json-1.1");
    }

    private static Response error(String type, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("__type", type);
        e.addProperty("message", message);
        return Response.json(400, e, "application/x-amz-json-1.1")
                .header("x-amzn-ErrorType", type)
                .header("x-amzn-RequestId", UUID.randomUUID().toString());
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static byte[] sha256(byte[]... parts) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            for (byte[] p : parts) md.update(p);
            return md.digest();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] hmac(byte[] key, byte[]... parts) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            for (byte[] p : parts) mac.update(p);
            return mac.doFinal();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** HKDF (RFC 5869) with HMAC-SHA256, one block is enough for the 16 bytes used. */
    private static byte[] hkdf(byte[] ikm, byte[] salt, String info, int length) {
        byte[] prk = hmac(salt, ikm);
        byte[] t = hmac(prk, info.getBytes(StandardCharsets.UTF_8), new byte[]{1});
        byte[] out = new byte[length];
        System.arraycopy(t, 0, out, 0, length);
        return out;
    }

    static class CognitoException extends RuntimeException {
        final String type;

        CognitoException(String type, String message) {
            super(message);
            this.type = type;
        }
    }
}
