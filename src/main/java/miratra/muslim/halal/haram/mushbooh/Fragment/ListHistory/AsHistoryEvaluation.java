package miratra.muslim.halal.haram.mushbooh.Fragment.ListHistory;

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
import java.util.Date;
import java.util.List;
import java.util.UUID;

import miratra.muslim.halal.haram.mushbooh.Lib.AsCLT;
import miratra.muslim.halal.haram.mushbooh.Lib.AsLibGlobal;
import miratra.muslim.halal.haram.mushbooh.Lib.AsUser;
import miratra.muslim.halal.haram.mushbooh.ObjAdditive.Evaluation;
import miratra.muslim.halal.haram.mushbooh.R;

/**
 * Holds the list of evaluations and persists it as JSON in a private app file; every change
 * through AddEvaluation, DeleteEvaluation, SetUpdateMessageEvaluations or SendedEvaluation writes
 * the whole list back.
 */
public class AsHistoryEvaluation implements Serializable {
    private transient Context General_Context;
    /**
     * Transient so Gson skips it; a value read back from JSON never replaces the file name.
     */
    private transient String NAME_FILE ="AsHistoryEvaluation";
    private List<Evaluation> lstEvaluations; // List of evaluations


    /**
     * Loading runs in the constructor, so a new instance already reflects the file, or creates an
     * empty file on first use.
     */
    public AsHistoryEvaluation (Context Context_){
        General_Context = Context_;
        DefaultValue();
        LoadObject();
    }

    public void DefaultValue(){
        lstEvaluations = new ArrayList<Evaluation>();
    }

    //Sauvegarder l'objet dans cellule Fichier
    public void Save(){
        // An IOException is only logged, so a failed write leaves memory and file out of step;
        // the stream is closed either way.
        // Conversion en format JSON
        String str_data_asHistoryEvaluation = (new Gson()).toJson(this);

        // Stream Sortant pour Ecrire dans cellule Fichier
        try (FileOutputStream FileOutputStream_ = General_Context.openFileOutput(NAME_FILE, Context.MODE_PRIVATE)) {

            //Ecriture de l'objet AsHistoryEvaluation dans cellule Fichier
            FileOutputStream_.write(str_data_asHistoryEvaluation.getBytes());
        }catch (IOException ex){
            AsLibGlobal.Log("ERROR-AsHistoryEvaluation:"+ex.getMessage());
        }


    }

    //Charger les données dans l'objet
    private void LoadObject(){

        try{
            File checkFile = General_Context.getFileStreamPath(NAME_FILE);
            if(checkFile.exists()){
                // Obtenir Str À Partir de Fichier Data()
                String sAsHistoryEvaluationInitial = getStringFromFile(checkFile.getPath());
                // The reader appends a newline after each line, so this equality only holds for a
                // file with no lines at all.
                if (sAsHistoryEvaluationInitial.equals("")) {
                    //PREMIERE FOIS
                    CreationFirstTime();
                }else{
                    LoadJson(sAsHistoryEvaluationInitial);
                }
            }else{
                //PREMIERE FOIS
                CreationFirstTime();
            }
        }catch (IOException e){
            // Load errors are only logged; the list stays empty from DefaultValue and nothing is
            // written over the file.
            AsLibGlobal.Log("ERROR-AsHistoryEvaluation:"+e.getMessage());
        }catch (Exception ex){
            AsLibGlobal.Log("ERROR-AsHistoryEvaluation:"+ex.getMessage());
        }
    }

    //Charger les données dans l'objet par Json
    public void LoadJson(String Data_){
        // The list is reset first so that a JSON without lstEvaluations yields an empty list
        // instead of keeping old entries.
        DefaultValue();

        //Converter le JSON en Objet c-a-d 'AsHistoryEvaluation'
        AsHistoryEvaluation temp_AsHistoryEvaluation = ((new Gson()).fromJson(Data_, AsHistoryEvaluation.class));

        /**
         * On teste si tous les objets à l'intérieur de la classe sont différent de Null
         * s'ils sont trouvé , on les intialise
         */
        lstEvaluations = ((temp_AsHistoryEvaluation.getLstEvaluations()!=null))? temp_AsHistoryEvaluation.getLstEvaluations():lstEvaluations;

    }

    /**
     * Writes an empty list to disk, so later loads find a file.
     */
    public void CreationFirstTime(){
        //Charger les élements par défaut
        DefaultValue();
        //Sauvegarder l'objet dans cellule Fichier
        Save();
    }

    //Obtenir Str À Partir de Fichier Data()
    private String getStringFromFile (String filePath) throws Exception {
        File fl = new File(filePath);
        FileInputStream fin = new FileInputStream(fl);
        String ret = convertStreamToString(fin);
        //Make sure you close all streams.
        fin.close();
        return ret;
    }

    //Convertir InputStream en un Str
    private String convertStreamToString(InputStream is) throws Exception {
        // The reader uses the platform default charset, while Save writes with the same default
        // through getBytes.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    public void AddEvaluation(String Type_, String Result_, String Value_, String MSG_){

        Evaluation a_Evaluation = getEvaluation(Type_,Value_);

        if (a_Evaluation==null){//Pas trouvé , en fait un Ajout
            // The entry is keyed by Type_ and Value_; a new one gets a random id, the device
            // language, a timestamp and an unsent flag.
            a_Evaluation = new Evaluation(UUID.randomUUID().toString(),AsLibGlobal.getLanguageDevice(),Type_,Result_,Value_, MSG_, String.valueOf(AsLibGlobal.getTimeStamp(new Date())),false);
            lstEvaluations.add(a_Evaluation);
        }else{//Trouvé → mise à jour
            // indexOf uses Evaluation.equals; the flag is only updated when that finds the
            // instance returned by getEvaluation.
            int iIndex = lstEvaluations.indexOf(a_Evaluation);
            if (iIndex>=0){
                lstEvaluations.get(iIndex).setType(Type_);
                lstEvaluations.get(iIndex).setResult(Result_);
                lstEvaluations.get(iIndex).setValue(Value_);
                //si le MessageUser_ n'est pas à chaine vid donc l'utilisateur à mis à jour son message
                //donc on mis à jour le message d'utilisateur, qui le MSG précédent donc non envoyé encore
                if (! MSG_.equals("")) { lstEvaluations.get(iIndex).setMessageUser(MSG_); }
                // Any update marks the entry unsent again, so SendDataToServer sends it once more.
                lstEvaluations.get(iIndex).setSendServer(false);
            }
        }
        Save();
    }

    public Evaluation getEvaluation(String Type_,String Value_){

        int index=0;
        boolean bOK=false;
        Evaluation  a_Evaluation = null;
        //Si l'utilisateur à voter MAIS après déjà voter par type et value donc on n'ajout pas il faut juste le mettre à jour
        //si on trouve la question donc en verifie le type et the value
        while(index < lstEvaluations.size() && bOK== false) {
            // The first entry matching both Type_ and Value_ wins, and a null stored type or value
            // throws.
            if ((lstEvaluations.get(index).getType().equals(Type_) == true) && (lstEvaluations.get(index).getValue().equals(Value_) == true)) {
                bOK = true;
                a_Evaluation= lstEvaluations.get(index);
            }
            index++;
        }

        return a_Evaluation;
    }

    /**
     * Same match rule as getEvaluation, returning -1 when nothing matches.
     */
    public int getIndexEvaluation(String Type_,String Value_){
        int index=0;
        boolean bOK=false;
        int iReturnIndex =-1;
        //si on trouve la question donc en verifie le type et the value
        while(index < lstEvaluations.size() && bOK== false) {
            if ((lstEvaluations.get(index).getType().equals(Type_) == true) && (lstEvaluations.get(index).getValue().equals(Value_) == true)) {
                bOK = true;
                iReturnIndex = index;
            }
            index++;
        }

        return iReturnIndex;
    }
    public void DeleteEvaluation(String Type_,String Value_) {
        int iIndex =  getIndexEvaluation(Type_, Value_);
        if (iIndex>=0){
            lstEvaluations.remove(iIndex);
            Save();
        }
    }
    public void ShowEvaluations(){
        String strInfos = "";
        for(int i=0; i< lstEvaluations.size(); i++) {

            strInfos =strInfos +"\n Id:"+lstEvaluations.get(i).getId()+" - Type:"+lstEvaluations.get(i).getType()+" - Value:"+lstEvaluations.get(i).getValue() +" - Result:"+lstEvaluations.get(i).getResult() +" - MsgUser:"+lstEvaluations.get(i).getMessageUser() +" - SendServer:"+lstEvaluations.get(i).isSendServer();
        }
        AsLibGlobal.Log("====> Lst - Evaluation  <======"+strInfos);
    }

    public void SetUpdateMessageEvaluations(String Type_,String Value_,String Msg_) {
        int iIndex =  getIndexEvaluation(Type_, Value_);
        if (iIndex>=0){
            lstEvaluations.get(iIndex).setMessageUser(Msg_);
            lstEvaluations.get(iIndex).setSendServer(false);
        }
        // Saves even when nothing matched.
        Save();
    }

    //Ce qui bien à dire que l'évaluation préparé pour l'envoi déja envoyé
    public void SendedEvaluation(int iIndexEvaluation_){
        // Only the lower bound is checked; an index at or beyond the list size throws.
        if (iIndexEvaluation_>=0){
            lstEvaluations.get(iIndexEvaluation_).setSendServer(true);
            Save();
        }
    }

    //This method is used to send the evaluations to the server
    public void  SendDataToServer(){
        final AsUser General_AsUser = new AsUser(General_Context);
        int iSent = 0;
        //At most 3 unsent evaluations are sent per call
        for(int i=0; i< lstEvaluations.size() && iSent < 3; i++) {
            if (!lstEvaluations.get(i).isSendServer()) {
                // The list position goes along as text, presumably for SendedEvaluation(int) to be
                // called back, so the list must not be reordered or shortened while a send is in
                // progress.
                AsCLT.SendDataEvaluationServerMiraTra(General_Context,General_Context.getString(R.string.User_Server),General_Context.getString(R.string.UserPwd_Server), General_AsUser,lstEvaluations.get(i),String.valueOf(i));
                iSent++;
            }
        }
    }

    public List<Evaluation> getLstEvaluations() {
        return lstEvaluations;
    }

    public void setLstEvaluations(List<Evaluation> lstEvaluations_) {
        this.lstEvaluations = lstEvaluations_;
    }

}
