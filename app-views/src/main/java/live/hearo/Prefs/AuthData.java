/*
 * Keeps one JWT in a static field and reads its claims with CognitoJWTParser. getUserName and
 * getUserId return a single space when there is no token or the claim cannot be read, and
 * isValidToken returns false in those cases.
 */
package live.hearo.Prefs;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;

public class AuthData {
    private static String sToken;

    static String getUserName() {
        String name = " ";
        if (sToken != null) {
            try {
                name = CognitoJWTParser.getClaim(sToken, "preferred_username");
            } catch (Exception e) {
                return name;
            }
        }

        return name;
    }

    static String getUserId() {
        String userId = " ";
        if (sToken != null) {
            try {
                userId = CognitoJWTParser.getClaim(sToken, "cognito:username");
            } catch (Exception e) {
                return userId;
            }
        }

        return userId;
    }

    public static String getToken() {
        return sToken;
    }

    public static void setToken(String newToken) {
        sToken = newToken;
    }

    public static boolean isValidToken() {
        try {
            if (sToken != null) {
                String expClaim = CognitoJWTParser.getClaim(sToken, "exp");
                long exp = Long.parseLong(expClaim);
                // The exp claim is in seconds, so the current time is cut to seconds: with exp
                // 1700000000 the token is valid at 1700000000999 ms and expired at 1700000001000
                // ms.
                return exp >= (System.currentTimeMillis() / 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
