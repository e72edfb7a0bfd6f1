package miratra.muslim.halal.haram.mushbooh.NotificationPush;

import android.content.Context;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import miratra.muslim.halal.haram.mushbooh.Lib.AsCLT;
import miratra.muslim.halal.haram.mushbooh.Lib.AsLibGlobal;
import miratra.muslim.halal.haram.mushbooh.NotificationPush.Lib.ShowNotification;

/**
 * Keeps the last received push notifications in a private file as JSON and reloads them on
 * construction.
 */
public class AsHistoryNotificationPush implements Serializable {

    //Permet d'avoir accès aux informations depuis une activtity
    transient private Context General_Context = null;
    /**
     * Transient so Gson skips the context and file name when the object is serialized to itself.
     */
    transient private	String 			NAME_FILE = "AsHistoryNotificationPush";

    private	List<ShowNotification> lstNotificationPush ;


    /**
     * Loading happens in the constructor, so every new instance reads the file from disk; a
     * missing or empty file is created with an empty list.
     */
    public AsHistoryNotificationPush(Context contextGiven)
    {
        General_Context = contextGiven;
        DefaultValue();
        LoadObject();
    }

    public void DefaultValue() 
    {
        lstNotificationPush = new ArrayList<ShowNotification>();
    }

    /**
     * the function will convert all the data in an object, and it will create a string in json format, then the string is
     * save locally to a file.
     * with that system if we need to add a field, we only have to add it in this file, and that's all...
     * Save in the local memory the object in json format
     */
    public void Save() 
    {
        // Write errors are only logged, so the caller is never told of a failed save; the stream
        // is closed either way.
        //J'ajoute tout dans un fichier
        Gson gson = new Gson();
        // Only non-transient fields are written, so the file holds just the notification list.
        String json = gson.toJson(this);

        try (FileOutputStream outputStream = General_Context.openFileOutput(NAME_FILE, Context.MODE_PRIVATE)) {
            outputStream.write(json.getBytes());
        } catch (IOException e) {
            AsLibGlobal.Log("ERROR-AsHistoryNotificationPush:"+e.getMessage());
        }
    }


    /**
     * Loading a json :
     * - I load the json from the local file.
     * - If the file doesn't exist or is empty I do the first creation and save a default json
     */
    private void LoadObject() 
    {
        try {
            File file = General_Context.getFileStreamPath(NAME_FILE);
            if(file.exists())
            {
                //Alors je récupère la string dans un fichier
                String jsonString = getStringFromFile( file.getPath());
                // The read adds a newline after each line, so any non-empty file never equals the
                // empty string here.
                if(jsonString.equals("")) {
                    //le fichier ne contenait rien
                    CreationFirstTime();
                }else{
                    //parsing du JSON
                    LoadJson( jsonString );
                }
            }
            else
            {
                CreationFirstTime();
            }

        }catch (IOException e) {
            AsLibGlobal.Log("ERROR-AsHistoryNotificationPush:"+e.getMessage());
        }
        catch (Exception e) {
            AsLibGlobal.Log("ERROR-AsHistoryNotificationPush:"+e.getMessage());
        }
    }

    /**
     * Resets to an empty list first, so a JSON without the list field still leaves a usable
     * non-null list.
     */
    public void LoadJson(String jsonResult)
    {
        DefaultValue();
        //Utilisation de GSON
        Gson gson = new Gson();
        // Throws on malformed JSON; LoadObject catches that and only logs it, leaving the empty
        // default list.
        AsHistoryNotificationPush temp = gson.fromJson(jsonResult, AsHistoryNotificationPush.class);
        //tcheque des arrayList ctnt pas null'
        this.lstNotificationPush = temp.getLstNotificationPush() != null ? temp.getLstNotificationPush() : lstNotificationPush;
    }

    public void CreationFirstTime() 
    {
        // I supply the default value
        DefaultValue();
        // save in the local memory the object in json format
        Save();
    }



    /**
     * Get the string from json file
     */
    private String getStringFromFile (String filePath) throws Exception
    {
        File fl = new File(filePath);
        FileInputStream fin = new FileInputStream(fl);
        String ret = convertStreamToString(fin);
        //Make sure you close all streams.
        fin.close();
        return ret;
    }

    /**
     * Lines are rejoined with a newline after each one, so the result always ends with a newline
     * when the file has content.
     */
    private String convertStreamToString(InputStream is) throws Exception
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while((line = reader.readLine()) != null)
        {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }


    /**
     * Ajout de la notification à la liste et enregistrement
     * @param notificationMessage
     */
    public void AddNotificationPush(ShowNotification notificationMessage)
    {
        // Caps the history at AsCLT.MAX_NOTIFICATION_HISTORY entries by dropping the oldest at
        // index 0; oldest is first because new items are appended at the end.
        if(lstNotificationPush.size()>=AsCLT.MAX_NOTIFICATION_HISTORY)
        {
            //suppression de l'history la plus ancienne
            lstNotificationPush.remove(0);
        }
        //addition de l'history
        lstNotificationPush.add(notificationMessage);
        //Sauvegarde des données
        Save();
    }




    /**
     * Returns the live list, so callers that reorder it change this object's list too.
     */
    public List<ShowNotification> getLstNotificationPush() {
        return lstNotificationPush;
    }

    public void setLstNotificationPush(List<ShowNotification> lstNotificationPush) {
        this.lstNotificationPush = lstNotificationPush;
    }






}
