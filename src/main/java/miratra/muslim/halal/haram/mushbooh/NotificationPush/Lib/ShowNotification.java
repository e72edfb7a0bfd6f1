/*
 * Holds one received push notification as a plain Serializable value: type, title, message, image
 * URL and the moment the object was built. The list adapter and the full-screen fragment read the
 * title and message, and the adapter labels rows by the creation day.
 */
package miratra.muslim.halal.haram.mushbooh.NotificationPush.Lib;

import java.io.Serializable;
import java.util.Date;

public class ShowNotification implements Serializable {

    // ######  ATTRIBUTE  ##################################################################
    private  String Type;
    private  String Title;
    private  String Message;
    private  String UrlImage;
    /**
     * The constructor sets this to the current time, so it records when this object was made
     * rather than any time sent with the message. setDateCreated can overwrite it.
     */
    private Date DateCreated;

    // ######  CONSTRUCTOR  ##################################################################
    public ShowNotification(String Type,String Title,String Message,String UrlImage
                         ){
        this.Type = Type;
        this.Title = Title;
        this.Message = Message;
        this.UrlImage = UrlImage;
        this.DateCreated=new Date();
    }

    // ######  GET / SET  ##################################################################

    public String getType() {
        return Type;
    }
    public void setType(String type) {
        this.Type = type;
    }

    public String getTitle() {
        return this.Title;
    }
    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getMessage() {
        return Message;
    }
    public void setMessage(String Message) {
        this.Message = Message;
    }

    public String getUrlImage() {
        return this.UrlImage;
    }
    public void setUrlImage(String UrlImage) {
        this.UrlImage = UrlImage;
    }


    public Date getDateCreated() {
        return DateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        DateCreated = dateCreated;
    }
}
