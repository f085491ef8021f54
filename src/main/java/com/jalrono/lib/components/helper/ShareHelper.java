package com.jalrono.lib.components.helper;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;

import com.jalrono.lib.components.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Builds text share intents and puts a fixed set of known apps first in the chooser.
 */
public final class ShareHelper {

    //Member Variables
    private PackageManager packageManager;
    private Resources resources;
    private Context context;

    /**
    * Creates an object for Helper class
    * @param resources : The Resource to use
    * @param packageManager :The PackageManager to use
    * @param context :The Context to use for some operations
    * */
    public ShareHelper(Resources resources, PackageManager packageManager, Context context) {
        this.packageManager= packageManager;
        this.resources= resources;
        this.context= context;
    }

    /**
     * Shares text with apps installed in the device
     * @param extraText : A CharSequence holding the text to be shared
     * @param facebookExtraText : To use a different text to be shared with facebook
     * @param twitterText : To use a different text to be shared with twitter
     * @param subject : The subject line for some of the intent utilising this component(For eg:The subject of the mail)
     * @param whatsappText : To use a different text to be shared with whatsapp
     * @param defaultText : Text used when a target-specific text is null, and for messaging apps
     */
    public void shareWithTargets(CharSequence extraText,String subject, String whatsappText, String facebookExtraText,String twitterText,String defaultText){
        Intent defaultIntent = new Intent(); //Used to hold the initial shared Intent(i.e used with Email Intent)
        defaultIntent.setAction(Intent.ACTION_SEND);
        defaultIntent.putExtra(Intent.EXTRA_TEXT, extraText);
        defaultIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        defaultIntent.setType("text/plain");

        // Used only to query which activities accept text/plain.
        Intent shareIntent = new Intent(Intent.ACTION_SEND); //The initial Intent used for setting  a TYPE which has to be resolved
        shareIntent.setType("text/plain");

        // The chooser's base intent carries EXTRA_SUBJECT and serves every app that gets no entry
        // of its own.
        Intent chooserIntent = Intent.createChooser(defaultIntent, resources.getString(R.string.share_chooser_text));

        List<ResolveInfo> resInfo = packageManager.queryIntentActivities(shareIntent, 0);

        //Used to store the Target Intents in a sorted order
        TreeMap<Integer, LabeledIntent> sortedIntents = new TreeMap<Integer, LabeledIntent>();
        String packageName; //To hold the package name of the resolved intents
        Intent targetIntent; //The actual Intent to the application

        for (int i = 0; i < resInfo.size(); i++) {

            // Extract the label and repackage it in a LabeledIntent
            ResolveInfo info = resInfo.get(i);
            packageName = info.activityInfo.packageName;

            // Packages are matched by substring in this order, and the first branch that matches
            // wins.
            if (packageName.contains("android.gm")) {
                // Mail packages get no entry of their own: the chooser's default intent, which
                // carries EXTRA_SUBJECT, serves them with every other app.
            }

            else if(packageName.contains("twitter")){

                targetIntent= new Intent();
                // Each target falls back to defaultText when its own text is null.
                if(twitterText!=null) {
                    targetIntent = buildShareIntent(packageName, info.activityInfo.name,twitterText,subject);
                }
                else{
                    targetIntent = buildShareIntent(packageName, info.activityInfo.name,defaultText,subject);
                }

                // Only activities with these exact labels are added. Other activities from the
                // same package are dropped.
                if(info.loadLabel(packageManager).equals("Tweet")){
                    sortedIntents.put(5,new LabeledIntent(targetIntent, packageName, info.loadLabel(packageManager), info.icon));
                }
                else if(info.loadLabel(packageManager).equals("Direct Message")){
                    sortedIntents.put(6,new LabeledIntent(targetIntent, packageName, info.loadLabel(packageManager), info.icon));
                }
            }

            else if(packageName.contains("facebook")){
                targetIntent = new Intent();

                if(facebookExtraText!=null) {
                    targetIntent = buildShareIntent(packageName, info.activityInfo.name,facebookExtraText,subject);
                }
                else{
                    targetIntent = buildShareIntent(packageName, info.activityInfo.name,defaultText,subject);
                }

                if(info.loadLabel(packageManager).equals("Messenger")){
                    sortedIntents.put(2,new LabeledIntent(targetIntent, packageName, info.loadLabel(packageManager), info.icon));
                }
                else if(info.loadLabel(packageManager).equals("Facebook")){
                    sortedIntents.put(4,new LabeledIntent(targetIntent, packageName, info.loadLabel(packageManager), info.icon));
                }
            }
            else if(packageName.contains("whatsapp")) {
                targetIntent= new Intent();
                if(whatsappText!=null) {
                    targetIntent = buildShareIntent(packageName, info.activityInfo.name,whatsappText,subject);
                }
                else{
                    targetIntent = buildShareIntent(packageName, info.activityInfo.name,defaultText,subject);
                }
                if(info.loadLabel(packageManager).equals("WhatsApp")){
                    sortedIntents.put(1,new LabeledIntent(targetIntent, packageName, info.loadLabel(packageManager), info.icon));
                }
            }

            //code to handle sms or messages apps
            else if(packageName.contains("mms")){
                // Messaging apps always receive defaultText.
                targetIntent = buildShareIntent(packageName, info.activityInfo.name, defaultText, subject);
                if(info.loadLabel(packageManager).equals("Messaging")){
                    sortedIntents.put(3,new LabeledIntent(targetIntent, packageName, info.loadLabel(packageManager), info.icon));
                }
            }
        }
        // TreeMap values come out in ascending key order, which sets the chooser order.
        List<LabeledIntent> values = new ArrayList<>(sortedIntents.values());

        // convert intentList to array
        LabeledIntent[] extraIntents = values.toArray(new LabeledIntent[values.size()]);

        // These labelled intents appear at the front of the chooser, ahead of the base intent's
        // targets.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        context.startActivity(chooserIntent);
    }

    /**
    * Share the contents directly to all the target Intents installed in the device
    * @param extraText :The text to be shared
    * @param subject :The subject line for some of the Intents like email
    * */
    public void shareText(String extraText, String subject){
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, extraText);
        sharingIntent.setType("text/plain");
        // With no chooser, the system decides which app handles the text. A missing handler is
        // only logged.
        try {
            context.startActivity(sharingIntent);
        } catch (ActivityNotFoundException exception){
            exception.printStackTrace();
        }
    }

    /**
     * Builds the Intent to use in a particular package or activity
     * @param packageName :Name of the package to use
     * @param activityName : Activity to choose
     * @param extraText :Text to be shared
     * @param subject :Subject to be used (mails)
     */
    private Intent buildShareIntent(String packageName,String activityName, String extraText,String subject){
        Intent targetIntent= new Intent();
        // An explicit component sends the intent to this exact activity and skips intent
        // resolution.
        targetIntent.setComponent(new ComponentName(packageName, activityName)); // Used for selecting a particular activity in a package
        targetIntent.setAction(Intent.ACTION_SEND);
        targetIntent.putExtra(Intent.EXTRA_TEXT, extraText);
        targetIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        targetIntent.setType("text/plain");
        return targetIntent;
    }
}
