package miratra.muslim.halal.haram.mushbooh.NotificationPush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import miratra.muslim.halal.haram.mushbooh.Lib.AsLibGlobal;
import miratra.muslim.halal.haram.mushbooh.Lib.AsUser;
import miratra.muslim.halal.haram.mushbooh.MainActivity;
import miratra.muslim.halal.haram.mushbooh.NotificationPush.Lib.ShowNotification;
import miratra.muslim.halal.haram.mushbooh.R;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {


    @Override
    public void onDeletedMessages() {

    }


    /**
     * Expects data fields type, name and keys; id is optional. A missing keys field throws and
     * leaves keys empty, so the message is ignored.
     */
    @Override
    public void onMessageReceived(final RemoteMessage message) {
        AsLibGlobal.Log("########### NOTIFICATION    " + message.getData());
        String type = "";
        String name = "";
        String keys = "";
        String id = "";

        if (message.getData().size() > 0) {
            try {
                //lecture des informations
                JSONObject messageData = new JSONObject(message.getData());

                type = messageData.has("type") ? messageData.getString("type") : "";
                name = messageData.has("name") ? messageData.getString("name") : "";
                id = messageData.has("id") ? messageData.getString("id") : "";
                keys = messageData.getString("keys");
            } catch (JSONException e) {
                AsLibGlobal.Log("ERROR-JSON:" + e.getMessage().toString());
            }
        }
        //déclanchement d'action
        if (!name.equals("") && !type.equals("") && !keys.equals("")) {
            SetAplicationMessagePush(id, name, type, keys);
        }
    }


    /**
     * Unknown types are silently ignored.
     */
    private void SetAplicationMessagePush(String idNotification, String name, String type, String keys) {
        switch (type) {
            case "UPDATE-VALUES":
                SetUpdateValuesSettings(name, keys);
                break;
            case "MESSAGE":
                SetMessageNotification(idNotification, keys);
                break;
        }
    }


    /**
     * Create new Notification
     */
    private void SetMessageNotification(String idNotification, String keys) {
        String langueApplication = AsLibGlobal.getLanguageDevice();
        try {
            //récupération de la liste des values
            JSONArray arrNotification = new JSONArray(keys);
            //var
            String message = "";
            String title = "";
            String imageUrl = "";
            boolean languageFound = false;

            //Je cherche la bonne key dans le bon language
            try {
                // Stops at the first match thanks to the languageFound check.
                for (int i = 0; i < arrNotification.length() && !languageFound; i++) {
                    JSONObject vals = arrNotification.getJSONObject(i);
                    //recherche de la langue
                    if (vals.get("key").toString().toLowerCase().toString().equals(langueApplication.toLowerCase().toString())) {
                        //affectation des variables
                        title = vals.get("title").toString();
                        // A missing title or content throws and is caught below, which leaves
                        // languageFound false so nothing is shown.
                        message = vals.get("content").toString();
                        imageUrl = vals.has("image") ? vals.get("image").toString() : "";

                        languageFound = true;
                    }
                }
            } catch (Exception e) {
                //si ca plante c'est que ca a pas été trouvé
            }
            //si ca a été trouvé mais le message est vie... je dis que c'est pas trouvé
            AsLibGlobal.Log(">>>> ImageNotification:"+imageUrl);
            if (languageFound) {
                // A matching entry with empty content is treated as not found.
                if (!message.equals("")) {

                    //si l'imageUrl est donné. Dans ce cas, avec une aSynctask on lance le téléchargement de l'image
                    if(!AsLibGlobal.StringEmptyOrNull(imageUrl)){
                        Async_CreatedNotification_WithImage async=new Async_CreatedNotification_WithImage(this,idNotification,title,message,imageUrl);
                        async.execute();
                    }
                    else{
                        //pas d'image, je lance donc la création
                        CreatedNotification(this,idNotification,title,message,imageUrl,null);
                    }
                }
            }
        } catch (JSONException e) {
            AsLibGlobal.Log("ERROR-JSON:" + e.getMessage().toString());
        }
    }


    /**
     * Création de la notification à partir des variables données et de l'image.
     * l'image est null si elle n'a pas été donnée ou si elle n'a pas été téléchargée
     */
    public void CreatedNotification(Context context,String idNotification,String title,String message,String imageUrl, Bitmap bmp)
    {
        Intent intent = new Intent(context, MainActivity.class);

        AsUser asUser=new AsUser(context);
        //regroupement des tous les éléments de la notification
        ShowNotification showNotification = new ShowNotification("SHOWNOTIFICATION",title, message,imageUrl);
        //Je sauvegarde le user
        asUser.setLastNotification(showNotification);
        asUser.Save();
        //Je sauvegarde dans l'history
        AsHistoryNotificationPush history=new AsHistoryNotificationPush(context);
        history.AddNotificationPush(new ShowNotification("SHOWNOTIFICATION",title, message,imageUrl));

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        //génération de l'id aléatoire
        int NOTIFICATION_ID = AsLibGlobal.GetNumberRandom(100, 1000);
        // FLAG_ONE_SHOT: each intent can be sent only once, so each notification gets its own
        // pending intent (request code = its id) that tapping another one does not use up.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent, PendingIntent.FLAG_ONE_SHOT);


        // From Android O a channel is required; creating an existing channel again has no effect,
        // so repeating this on every notification is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            String CHANNEL_ID   = "channel_Salat_Message_Push";// The id of the channel.
            CharSequence name   = context.getResources().getString(R.string.app_name);// The user-visible name of the channel

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context,CHANNEL_ID);

            builder.setAutoCancel(true);
            builder.setContentTitle(title);
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
            builder.setContentText(message);
            builder.setSmallIcon(R.drawable.ic_launcher);

            // The picture style replaces the big text style, so with an image the expanded view
            // shows the picture instead of the full message.
            if(bmp!=null)
            {
                builder.setLargeIcon(bmp);
                builder.setContentTitle(title)
                        .setStyle(new NotificationCompat.BigPictureStyle()
                                .bigPicture(bmp));
            }
            builder.setChannelId(CHANNEL_ID);
            builder.setContentIntent(pendingIntent);

            Notification notification = builder.build();


            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationManager.notify(NOTIFICATION_ID, notification);


            AsLibGlobal.Log("CREATION NOTIFICATION");
        }
        else{
            // Uses the service itself here instead of the context parameter for the builder and
            // manager.
            Notification.Builder builder = new Notification.Builder(this);
            builder.setContentTitle(title);
            builder.setStyle(new Notification.BigTextStyle().bigText(message));
            builder.setContentText(message).setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentIntent(pendingIntent);
            Notification notification = builder.build();
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults |= Notification.DEFAULT_SOUND;

            notificationManager.notify(NOTIFICATION_ID, notification);
            AsLibGlobal.Log("CREATION NOTIFICATION");
        }
    }




    /** Server order an update Values in the settings */
    private void SetUpdateValuesSettings(String originitySettings,String keys) {
        String langueApplication = AsLibGlobal.getLanguageDevice();
        try {
            //récupération de la liste des values
            JSONArray arrNotification = new JSONArray(keys);
            //var
            String message="";
            boolean languageFound = false;

            //Je cherche la bonne key, sinon je ne fais rien
            try {
                for (int i = 0; i < arrNotification.length() && !languageFound; i++) {
                    JSONObject vals = arrNotification.getJSONObject(i);
                    //recherche de la clé
                    if (vals.get("key").toString().toLowerCase().toString().equals("value")) {
                        //affectation des variables
                        vals.get("title").toString();
                        message = vals.get("content").toString();
                        languageFound = true;
                    }
                }
            } catch (Exception e) {
                //si ca plante c'est que ca a pas été trouvé
            }
            //si ca a été trouvé mais le message est vide... je dis que c'est pas trouvé
            if (languageFound) {
                if(!message.equals("")) {
                    // The name is compared in upper case, so its casing in the payload does not
                    // matter.
                    switch (originitySettings.toUpperCase().toString()) {
                        case "UPDATE-DAYCALENDARHIJRI":
                            SetUpdateCalendar(message);
                            break;
                    }
                }
            }
        } catch (JSONException e) {
            AsLibGlobal.Log("ERROR-JSON:" + e.getMessage().toString());
        }
    }


    private void SetUpdateCalendar(String value) {
    }



    /**
     * Downloads the image off the main thread, then builds the notification on the main thread
     * with the bitmap, or with null if the download or decoding failed.
     */
    public class Async_CreatedNotification_WithImage extends AsyncTask<String, Void, Bitmap> {
        private Context mContext;
        private String imageUrl;
        private String idExternNotification;
        private String title;
        private String message;

        public Async_CreatedNotification_WithImage(Context context, String idExternNotification, String title, String message, String imageUrl) {
            this.mContext = context;
            this.idExternNotification = idExternNotification;
            this.title = title;
            this.message = message;
            this.imageUrl = imageUrl;
        }

        @Override
        protected Bitmap doInBackground(String... args) {
            try {
                AsLibGlobal.Log("START DOWNLOAD :"+imageUrl);

                URL url = new URL(imageUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();

                // decodeStream returns null for data that is not an image, which leads to a
                // notification without a picture.
                Bitmap myBitmap = BitmapFactory.decodeStream(connection.getInputStream());
                return myBitmap;

            } catch (MalformedURLException e) {
                AsLibGlobal.Log("ERROR IMAGE DOWNLOAD  1:"+imageUrl+" e:"+e.getMessage());
                e.printStackTrace();
            } catch (IOException e) {
                AsLibGlobal.Log("ERROR IMAGE DOWNLOAD  2:"+imageUrl+" e:"+e.getMessage());
                e.printStackTrace();

            }
            AsLibGlobal.Log("RESULT NULL :"+imageUrl);
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            CreatedNotification(mContext,idExternNotification,title,message,imageUrl,bitmap);
        }
    }


}
