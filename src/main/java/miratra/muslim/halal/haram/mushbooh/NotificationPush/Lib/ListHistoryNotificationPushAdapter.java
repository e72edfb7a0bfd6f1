/*
 * Binds a list of ShowNotification items to the rows of a history list, each showing the title, a
 * shortened message, a day label and an icon. The day label and the icon both come from comparing
 * the notification's creation day with today. As a result, notifications from earlier days get a
 * lock icon for users who are not premium.
 */
package miratra.muslim.halal.haram.mushbooh.NotificationPush.Lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import miratra.muslim.halal.haram.mushbooh.Lib.AsCLT;
import miratra.muslim.halal.haram.mushbooh.Lib.AsLibGlobal;
import miratra.muslim.halal.haram.mushbooh.R;

public class ListHistoryNotificationPushAdapter extends BaseAdapter {

    private final List<ShowNotification> mListObjectNotificationPush;
    private final Context mContext;

    public ListHistoryNotificationPushAdapter(Context context, List<ShowNotification> listObjectNotificationPush) {
        mContext = context;
        mListObjectNotificationPush = listObjectNotificationPush;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ShowNotification objNotificationPush = this.mListObjectNotificationPush.get(position);

        View ViewItem = convertView;
        if (ViewItem == null) {
            ViewItem = LayoutInflater.from(mContext).inflate(R.layout.format_lst_notificationpush, null);
        }
        TextView TextViewTitle = ViewItem.findViewById(R.id.format_lstnotificationpush_title);
        TextView TextViewTextInfo = ViewItem.findViewById(R.id.format_item_lstadditive_textInfo);
        TextView TextViewContent = ViewItem.findViewById(R.id.format_lstnotificationpush_content);
        ImageView ImageViewType = ViewItem.findViewById(R.id.format_item_lstadditive_imgtype);

        TextViewTitle.setText(objNotificationPush.getTitle());

        // Both dates are formatted as ddMMyyyy, so only day, month and year are compared. A
        // notification created at 23:59 and viewed at 00:01 the next day no longer counts as
        // today.
        String DateNow = AsLibGlobal.getDateFormat(new Date(),"ddMMyyyy");
        String DateNotification = AsLibGlobal.getDateFormat(objNotificationPush.getDateCreated(),"ddMMyyyy");
        if (DateNow.equals(DateNotification)){
            TextViewTextInfo.setText(mContext.getString(R.string.lib_today));
        }else{
            String DateYesterday =  AsLibGlobal.getDateFormat(AsLibGlobal.getDateAdd(new Date(),"d",-1),"ddMMyyyy");
            if (DateYesterday.equals(DateNotification)){
                TextViewTextInfo.setText(mContext.getString(R.string.lib_yesterday));
            } else{
                String dateFormat =  AsLibGlobal.getDateFormat(objNotificationPush.getDateCreated(),"dd MMM");
                TextViewTextInfo.setText(dateFormat);
            }

        }
        // The ellipsis is appended whatever the message length, and replace removes the
        // two-character text backslash-n, not line break characters.
        String Message = AsLibGlobal.LeftString(objNotificationPush.getMessage(),90).replace("\\n","") + "...";
        TextViewContent.setText(Message);

        // A row is locked only when both conditions hold: the user is not premium and the
        // notification is not from today. Yesterday's items are locked too.
        if (!AsCLT.CONSTANTS_IS_USERPREMIUM && DateNow.equals(DateNotification)==false ) {
            ImageViewType.setImageResource(R.drawable.ic_baseline_lock_64);
        }else {
            ImageViewType.setImageResource(R.drawable.ic_baseline_keyboard_arrow_right_64);
        }

        return ViewItem;
    }


    @Override
    public int getCount() {
        return mListObjectNotificationPush.size();
    }
    @Override
    public Object getItem(int position) {
        return position;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

}
