/*
 * Builds and posts reminder notifications and a system notification for the app's two notification
 * channels. Callers first set up the channels, then post single-contact, plain-text or grouped
 * reminders, each tapping through to a contact or to MainActivity. Contact reminders load the
 * contact's photo synchronously through Glide and add call and view actions that also appear on
 * wearables. Notification ids are offsets from one fixed base, so reposting with the same id
 * replaces the earlier notification.
 */
package com.talvenor.contrack.ui;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.model.Subscription;
import com.talvenor.contrack.R;
import com.talvenor.contrack.data.ContactHelper;

import java.util.List;

public class NotificationHelper {

    /**
     * Pairs a contact with the text line shown for it in a reminder.
     */
    public static class ContactItem{
        Subscription contact;
        String text;
        public ContactItem(Subscription contact, String label, String text) {
            this.contact = contact;
            this.text = text;
        }
    }
    /**
     * Blocks the calling thread until Glide returns a 120 by 120 centre-cropped bitmap, and
     * returns null on any failure, so the notification is then posted without a large icon.
     */
    private static Bitmap loadContactPhoto(Context context, Subscription contact){

        Bitmap bmp = null;

        Uri photoUri;
        // Contacts with a stored photo use the contact photo URI; the others use their photo URL
        // string.
        if(contact.hasPhoto()) {
            photoUri = ContactHelper.getPhotoUri(context,
                    contact.getInternalId(), contact.getLookupKey());
        }
        else {
            photoUri = Uri.parse(contact.getPhotoUrl());
        }
        try{
            com.bumptech.glide.RequestBuilder<Bitmap> request = com.bumptech.glide.Glide.with(context)
                    .asBitmap()
                    .load(photoUri);
            request.centerCrop();
            bmp = request.submit(120, 120).get();
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return bmp;
    }

    @SuppressLint("WrongConstant")
    public static void createNotificationChannels(Context context){
        // Channels exist only from API 26 on; on older versions nothing is done.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel rChannel = new NotificationChannel(
                    "com.talvenor.contrack.channel.REMINDERS",
                    context.getString(R.string.reminders),
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(rChannel);

            NotificationChannel sChannel = new NotificationChannel(
                    "com.talvenor.contrack.channel.SYSTEM",
                    context.getString(R.string.system),
                    NotificationManager.IMPORTANCE_NONE);
            notificationManager.createNotificationChannel(sChannel);

            List<NotificationChannel> channels = notificationManager.getNotificationChannels();
            // When more than the two known channels exist, every channel whose id is not one of
            // the two is deleted, so no other channel stays.
            if( channels.size() > 2){
                for( NotificationChannel ch : channels){
                    String id = ch.getId();
                    if( !id.equals("com.talvenor.contrack.channel.REMINDERS") &&
                            !id.equals("com.talvenor.contrack.channel.SYSTEM")){
                        notificationManager.deleteNotificationChannel(id);
                    }
                }
            }
        }
    }
    /**
     * Shows one contact's reminder with the contact photo, a tap action that opens the contact,
     * and view and call actions.
     */
    public static void showContactReminder(Context context,
                                           String title,
                                           String subtitle,
                                           ContactItem item,
                                           int lastQuantity,
                                           int notificationId) {

        NotificationCompat.Builder builder
                = new NotificationCompat.Builder(context, "com.talvenor.contrack.channel.REMINDERS");

        Subscription contact = item.contact;

        builder.setContentTitle(title);
        builder.setSubText(subtitle);
        builder.setContentText(item.text);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setCategory("reminder");

        Bitmap contactPhoto = loadContactPhoto(context, contact);
        builder.setLargeIcon(contactPhoto);
        builder.setSmallIcon( R.drawable.ic_account_multiple_white_24dp );
        // A zero or negative count is not set on the notification.
        if( lastQuantity>0){
            builder.setNumber(lastQuantity);
        }

        Intent contactViewIntent = ContactHelper.contactIntent(context, contact);
        // When no intent can be made for the contact, tapping opens MainActivity instead.
        if(contactViewIntent==null){
            contactViewIntent = new Intent(context, MainActivity.class);
        }
        PendingIntent contactIntent = PendingIntent.getActivity(
                context, 0, contactViewIntent, 0);
        builder.setContentIntent( contactIntent );

        NotificationCompat.WearableExtender wearableExtender =
                new NotificationCompat.WearableExtender();
        wearableExtender.setBackground(contactPhoto);

        // The call action is added only when a phone number is found.
        String number = ContactHelper.getPhoneNumber(context, contact.getInternalId(), contact.getLookupKey());
        if(number!=null){
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel://" + number));
            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, callIntent, 0);
            NotificationCompat.Action callAction = new NotificationCompat.Action.Builder(
                    R.drawable.ic_phone_white_24dp, context.getText(R.string.call), pendingIntent).build();
            builder.addAction(callAction);
            wearableExtender.addAction(callAction);
        }

        Intent editContactIntent = new Intent(context, EditContactActivity.class);
        editContactIntent.putExtra("contactId", contact.getId());
        // The contact id is the request code, so each contact gets its own PendingIntent; intents
        // that differ only in extras would otherwise share one and keep the first contactId.
        PendingIntent editContactPendingIntent = PendingIntent.getActivity(context, contact.getId(), editContactIntent, 0);
        NotificationCompat.Action editContactAction = new NotificationCompat.Action.Builder(
                R.drawable.ic_account_box_white_24dp, context.getText(R.string.view), editContactPendingIntent).build();
        builder.addAction(editContactAction);

        wearableExtender.addAction(editContactAction);

        builder.extend(wearableExtender);

        // For example, notificationId 3 posts with id 6850941 and replaces any earlier
        // notification posted with that id.
        NotificationManagerCompat.from(context).notify(CONTRACK_GROUP_ID + notificationId, builder.build());
    }

    /**
     * Base id that all reminder notification ids here are added to.
     */
    private static final int CONTRACK_GROUP_ID = 6850938;

    /**
     * Shows a text-only reminder with expandable big text that opens MainActivity when tapped.
     */
    public static void showSimpleReminder(Context context, String title, String subtitle, String message){

        NotificationCompat.Builder builder
                = new NotificationCompat.Builder(context, "com.talvenor.contrack.channel.REMINDERS");

        builder.setContentTitle(title);
        builder.setSubText(subtitle);
        builder.setContentText(message);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setCategory("reminder");
        builder.setSmallIcon( R.drawable.ic_account_multiple_white_24dp );

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(builder);
        bigTextStyle.bigText(message);
        builder.setStyle(bigTextStyle);

        Intent mainActivityIntent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                0,
                mainActivityIntent, 0);
        builder.setContentIntent( pendingIntent );

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts with the base id alone, the same id as a contact or grouped reminder with
        // notificationId 0, so either one replaces the other.
        notificationManager.notify(CONTRACK_GROUP_ID, builder.build());
    }



    /**
     * The items list must not be empty: its first item gives the photo and the collapsed text, and
     * every item becomes one line of the inbox style.
     */
    public static void showGroupedReminder(Context context,
                                           String title,
                                           String subtitle,
                                           List<ContactItem> items,
                                           int number,
                                           int notificationId) {

        NotificationCompat.Builder builder
                = new NotificationCompat.Builder(context, "com.talvenor.contrack.channel.REMINDERS");

        Subscription contact = items.get(0).contact; // use first item's photo

        builder.setContentTitle(title);
        builder.setSubText(subtitle);
        builder.setContentText(items.get(0).text);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setCategory("reminder");

        Bitmap contactPhoto = loadContactPhoto(context, contact);
        builder.setLargeIcon(contactPhoto);
        builder.setSmallIcon( R.drawable.ic_account_multiple_white_24dp );
        if( number>0){
            builder.setNumber(number);
        }

        NotificationCompat.WearableExtender wearableExtender =
                new NotificationCompat.WearableExtender();
        wearableExtender.setBackground(contactPhoto);
        builder.extend(wearableExtender);


        Intent mainActivityIntent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                0,
                mainActivityIntent, 0);
        builder.setContentIntent( pendingIntent );

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle(builder);
        for( ContactItem i : items){
            inboxStyle.addLine(i.text);
        }
        builder.setStyle(inboxStyle);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(CONTRACK_GROUP_ID + notificationId, builder.build());
    }

    /**
     * Builds a notification with only an icon, priority and service category on the system
     * channel, whose importance is none.
     */
    public static Notification buildServiceNotification(Context context){
        NotificationCompat.Builder builder
                = new NotificationCompat.Builder(context, "com.talvenor.contrack.channel.SYSTEM");
        builder.setSmallIcon( R.drawable.ic_account_multiple_white_24dp );
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setCategory("service");
        return builder.build();
    }

}
