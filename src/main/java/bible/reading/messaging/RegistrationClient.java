/*
 * Sends the device's push token and a profile of the install to the server. register starts a
 * RegisterTask, whose doInBackground builds the endpoint URL and a JSON body, posts it, and
 * returns the response text or null. onPostExecute then hands that value to the callback on the
 * main thread.
 */
package bible.reading.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import bible.reading.DeliveMoved;
import bible.reading.R;
import bible.reading.util.AppHelper;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public enum RegistrationClient {
    INSTANCE;

    /**
     * Each call starts a separate task; calls are not queued or merged here.
     */
    void register(String token, RegisterCallback callback) {
        new RegisterTask(token, callback).execute();
    }

    static class RegisterTask extends AsyncTask<String, Void, String> {
        private final String token;
        private final RegisterCallback callback;

        RegisterTask(String token, RegisterCallback callback) {
            this.token = token;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(String... strings) {
            String url;
            AppHelper settings = AppHelper.INSTANCE;
            Context context = DeliveMoved.getAppContext();
            // Reads a named preferences file rather than the default one that PreferenceManager
            // returns.
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    "BiblePreferences", Context.MODE_PRIVATE);
            String billing = sharedPreferences.getString("purchaseInfo", "");
            int ads = sharedPreferences.getInt("removeAds", 0);

            url = context.getResources().getString(R.string.rlaadanMoses);

            url = url + "push";

            // A trailing backslash also counts as a separator and is left in place.
            if (!url.endsWith("\\") && !url.endsWith("/")) {
                url = url + "/";
            }
            if (!url.startsWith("https://"))
                url = "https://" + url.replaceFirst("^http://", "");

            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("gcm_regid", token);
                jsonObj.put("name", settings.getAppName());
                jsonObj.put("package", context.getPackageName());
                jsonObj.put("version", settings.getVersion());
                jsonObj.put("language", Locale.getDefault().toString());
                jsonObj.put("country", settings.getCountry(context));
                jsonObj.put("ver_code", settings.getVersionCode(context));
                jsonObj.put("ver_name", settings.getVersionName(context));
                jsonObj.put("source", settings.getSource(context));
                jsonObj.put("billing", billing);
                // Social flags 1 to 5 go under the keys fb, tw, ig, wa and ch, while debug and
                // emulator are sent as 1 or 0.
                jsonObj.put("fb", settings.getSocialFlag(1, context));
                jsonObj.put("tw", settings.getSocialFlag(2, context));
                jsonObj.put("ig", settings.getSocialFlag(3, context));
                jsonObj.put("wa", settings.getSocialFlag(4, context));
                jsonObj.put("ch", settings.getSocialFlag(5, context));
                jsonObj.put("ads", ads);
                jsonObj.put("uid", settings.getUid(context));
                jsonObj.put("ref", sharedPreferences.getString("installRef", "0"));
                jsonObj.put("debug", (settings.isDebug(context) ? 1 : 0));
                jsonObj.put("emulator", (settings.isEmulator(context) ? 1 : 0));

                BasicHttpParams httpParams = new BasicHttpParams();
                // The connection and each socket read time out after 10,000 ms, which ends in the
                // outer catch with a null result.
                HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
                HttpConnectionParams.setSoTimeout(httpParams, 10000);
                HttpClient client = new DefaultHttpClient(httpParams);
                StringEntity entity = new StringEntity(jsonObj.toString());
                entity.setContentType(new BasicHeader("Content-Type", "application/json"));
                String urlConnect = url + "api-user/";
                HttpPost post = new HttpPost(urlConnect);
                post.setEntity(entity);
                HttpResponse response;
                String value = null;
                response = client.execute(post);
                // The body is read in its own try, so the connection manager is shut down whether
                // or not reading succeeds; a read error leaves value null.
                try {
                    value = EntityUtils.toString(response.getEntity());
                } catch (IOException ex) {
                    ex.printStackTrace();
                } finally {
                    client.getConnectionManager().shutdown();
                }
                return value;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after doInBackground, with the reply body or null.
            callback.onResult(result);
        }
    }
}
