/*
 * Creates and caches one static Cognito user pool for staging or production, chosen by the static
 * isStaging flag, and builds S3 transfer utilities whose credentials come from a Cognito identity
 * pool. Staging uses us-east-2 with the stage ids and production uses us-west-2 with the prod ids,
 * while Hosts.get can redirect each AWS client to another base URL. The pool is built lazily on
 * first use or eagerly by init, so a later change to isStaging takes effect only when
 * createUserPool runs again. getCurrentUser falls back to a user name saved in PrefsManager, and
 * getTransferUtility adds the AuthData token as a login.
 */
package live.hearo.Prefs;

import android.content.Context;

import com.amazonaws.AmazonWebServiceClient;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.cognitoidentity.AmazonCognitoIdentityClient;
import com.amazonaws.services.cognitoidentityprovider.AmazonCognitoIdentityProviderClient;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;

import java.util.HashMap;
import java.util.Map;

import live.hearo.App.HearoApp;
import live.hearo.Utils.Hosts;

public class AppHelper {
    /**
     * User name that getCurrentUser caches from preferences; once it is non-null, preferences are
     * not read again, even if isStaging changes.
     */
    public static String loggedUserId;

    public static final String STAGING_END_POINT = "https://sapi.backend.example";
    public static final String PRODUCTION_END_POINT = "https://api.backend.example";

    /**
     * Identity pool ids that only getTransferUtility reads: the stage id goes with US_EAST_2 and
     * the prod id with US_WEST_2.
     */
    private static final String IDENTITY_POOL_ID = "YOUR_PROD_IDENTITY_POOL_ID";
    private static final String STAGE_IDENTITY_POOL_ID = "YOUR_STAGE_IDENTITY_POOL_ID";

    /**
     * Set by createUserPool; getCurrentUser, getUser and getCognitoUserPool create it on their
     * first call while it is null.
     */
    private static CognitoUserPool cognitoUserPool;
    /**
     * Read by createUserPool and getTransferUtility on every call; signOut reloads it from
     * PrefsManager.
     */
    public static boolean isStaging;
    private static final String COGNITO_PROD_USER_POOL_ID = "YOUR_PROD_USER_POOL_ID";
    private static final String COGNITO_STAGE_USER_POOL_ID = "YOUR_STAGE_USER_POOL_ID";
    private static final String COGNITO_PROD_CLIENT_ID = "YOUR_PROD_CLIENT_ID";
    private static final String COGNITO_STAGE_CLIENT_ID = "YOUR_STAGE_CLIENT_ID";
    private static final String COGNITO_PROD_CLIENT_SECRET = "YOUR_PROD_CLIENT_SECRET";
    private static final String COGNITO_STAGE_CLIENT_SECRET = "YOUR_STAGE_CLIENT_SECRET";

    /**
     * Tries three sources in order: the pool's own current user if that user has an id, then a
     * user built from loggedUserId, whose name is loaded on first need from the staging or
     * production preference, and finally null.
     */
    public static CognitoUser getCurrentUser() {
        if (cognitoUserPool == null) {
            createUserPool();
        }

        if (cognitoUserPool.getCurrentUser() != null && cognitoUserPool.getCurrentUser().getUserId() != null) {
            return cognitoUserPool.getCurrentUser();
        }

        if (loggedUserId == null) {
            PrefsManager prefsManager = new PrefsManager();
            loggedUserId = isStaging ? prefsManager.getStagingUserName() : prefsManager.getProductionUserName();
        }

        if (loggedUserId != null) {
            return cognitoUserPool.getUser(loggedUserId);
        }

        return null;
    }

    public static CognitoUser getUser(String name) {
        if (cognitoUserPool == null) {
            createUserPool();
        }

        return cognitoUserPool.getUser(name);
    }

    /**
     * Always replaces the cached pool with one built for the current isStaging value; both
     * timeouts are 60000 ms, one minute.
     */
    public static void createUserPool() {
        ClientConfiguration clientConfiguration = new ClientConfiguration();
        clientConfiguration.setConnectionTimeout(60000);
        clientConfiguration.setSocketTimeout(60000);

        AmazonCognitoIdentityProviderClient cognitoIdentityProviderClient = new AmazonCognitoIdentityProviderClient(new AnonymousAWSCredentials(), clientConfiguration);
        if (isStaging) {
            cognitoIdentityProviderClient.setRegion(Region.getRegion(Regions.US_EAST_2));
            // pointAt runs after setRegion because setRegion resets the endpoint, so in the other
            // order an override would be lost.
            pointAt(cognitoIdentityProviderClient, "cognito-idp.us-east-2.amazonaws.com");
            cognitoUserPool =
                    new CognitoUserPool(HearoApp.getAppContext(),
                            COGNITO_STAGE_USER_POOL_ID,
                            COGNITO_STAGE_CLIENT_ID,
                            COGNITO_STAGE_CLIENT_SECRET,
                            cognitoIdentityProviderClient);
        } else {
            cognitoIdentityProviderClient.setRegion(Region.getRegion(Regions.US_WEST_2));
            pointAt(cognitoIdentityProviderClient, "cognito-idp.us-west-2.amazonaws.com");
            cognitoUserPool =
                    new CognitoUserPool(HearoApp.getAppContext(),
                            COGNITO_PROD_USER_POOL_ID,
                            COGNITO_PROD_CLIENT_ID,
                            COGNITO_PROD_CLIENT_SECRET,
                            cognitoIdentityProviderClient);
        }

    }

    /**
     * Builds a new credentials provider, S3 client and TransferUtility on each call. The logins
     * key has the form cognito-idp.<region>.amazonaws.com/<user pool id>, for example the
     * us-west-2 host plus the prod pool id in production, and it maps to the AuthData token, which
     * is null if none has been set.
     */
    public static TransferUtility getTransferUtility(Context context) {
        CognitoCachingCredentialsProvider credentialsProvider;
        String loginString;
        if (isStaging) {
            credentialsProvider = credentialsProvider(context, STAGE_IDENTITY_POOL_ID, Regions.US_EAST_2);
            loginString = "cognito-idp.us-east-2.amazonaws.com/" + COGNITO_STAGE_USER_POOL_ID;

        } else {
            credentialsProvider = credentialsProvider(context, IDENTITY_POOL_ID, Regions.US_WEST_2);
            loginString = "cognito-idp.us-west-2.amazonaws.com/" + COGNITO_PROD_USER_POOL_ID;
        }

        AmazonS3Client s3 = new AmazonS3Client(credentialsProvider);
        if (Hosts.get("s3.amazonaws.com") != null) {
            s3.setEndpoint(Hosts.get("s3.amazonaws.com"));
            // With an override endpoint, path-style access puts the bucket in the URL path rather
            // than in the host name, so one override host can serve any bucket.
            s3.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        }

        Map<String, String> logins = new HashMap<String, String>();
        logins.put(loginString, AuthData.getToken());

        credentialsProvider.setLogins(logins);

        TransferUtility transferUtility =
                TransferUtility.builder()
                        .context(context)
                        .s3Client(s3)
                        .build();

        return transferUtility;
    }


    /**
     * Points an AWS client at the base URL of the system property host.&lt;host&gt; when it is set.
     */
    private static void pointAt(AmazonWebServiceClient client, String host) {
        String base = Hosts.get(host);
        if (base != null) client.setEndpoint(base);
    }

    /**
     * The Cognito Identity credentials of the pool; its client goes to host.cognito-identity.&lt;region&gt;.amazonaws.com
     * when that property is set.
     */
    private static CognitoCachingCredentialsProvider credentialsProvider(Context context, String identityPoolId, Regions region) {
        // For Regions.US_EAST_2 the host is cognito-identity.us-east-2.amazonaws.com; with no
        // override, the provider builds its own regional client.
        String host = "cognito-identity." + region.getName() + ".amazonaws.com";
        if (Hosts.get(host) == null) {
            return new CognitoCachingCredentialsProvider(context, identityPoolId, region);
        }
        AmazonCognitoIdentityClient identityClient = new AmazonCognitoIdentityClient(new AnonymousAWSCredentials(), new ClientConfiguration());
        identityClient.setRegion(Region.getRegion(region));
        pointAt(identityClient, host);
        // The prepared identity client is passed in so that the override endpoint is used; the
        // remaining arguments stay null.
        return new CognitoCachingCredentialsProvider(context, null, identityPoolId, null, null, identityClient, null);
    }

    public static CognitoUserPool getCognitoUserPool() {
        if (cognitoUserPool == null) {
            createUserPool();
        }
        return cognitoUserPool;
    }

    public static void signOut() {
        CognitoUser cognitoUser = getCurrentUser();
        if (cognitoUser != null) {
            cognitoUser.signOut();
        }
        // Only the flag is reloaded here; the cached pool keeps its old region until
        // createUserPool or init runs again.
        isStaging = new PrefsManager().isStaging();
    }

    /**
     * Rebuilds the pool unconditionally, unlike the lazy getters, so isStaging must be set before
     * this call.
     */
    public static void init() {
        AppHelper.createUserPool();
    }

}
