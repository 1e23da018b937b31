/*
 * Runs an invite screen inside the given activity, where the user picks email addresses from the
 * device contacts. init must run after the activity has its layout, because every view is looked
 * up by id. It loads contacts on a background thread and hands them to EmailAdapter on the UI
 * thread. It also wires a select-all box and an invite button. The button sends the checked
 * addresses to the server, then opens a chooser for a plain-text mail that carries them as BCC.
 * That mail is aimed at the Gmail app when a matching share target is found. Checked state lives
 * in the ListView, not the adapter.
 */
package com.syderio.pokerking.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.syderio.common.ThreadUtil;
import com.syderio.pokerking.api.HoldemServerApi;
import com.syderio.pokerking.util.Utils;
import com.syderio.pokerkingprovip.R;

import java.util.ArrayList;
import java.util.List;

public class InviteFriendsHold {
    private ListView emailList;
    private EmailAdapter mailAdapter;
    private Activity activity;

    public InviteFriendsHold(Activity activity) {
        this.activity = activity;
    }

    /**
     * Delegates to the activity, so it returns views only once the activity's content view is set.
     */
    public View findViewById(int id) {
        return activity.findViewById(id);
    }

    public void init() {
        mailAdapter = new EmailAdapter();
        emailList = (ListView) findViewById(R.id.emailList);
        // A background and cache colour hint of 0 keep the list transparent, also while it
        // scrolls.
        emailList.setBackgroundColor(0);
        emailList.setCacheColorHint(0);
        emailList.setAdapter(mailAdapter);
        // In multiple-choice mode the ListView keeps each row's checked state, which
        // setItemChecked and isItemChecked use below.
        emailList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        final CheckBox selecteAllBtn = (CheckBox) findViewById(R.id.selectAll);

        // The box is checked before its listener is attached, so this does not call selecteAll
        // while the list is still empty.
        selecteAllBtn.setChecked(true);
        selecteAllBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                selecteAll(isChecked);
            }
        });
        // The contacts query runs off the UI thread. The list is handed to the adapter and
        // announced from the posted runnable. Rows are then given the select-all state, because no
        // rows existed when the box was first checked.
        ThreadUtil.backRun(new Runnable() {

            @Override
            public void run() {
                ArrayList<Mail> emails = getEmails();
                com.syderio.pokerking.util.Utils.post(new Runnable() {
                    @Override
                    public void run() {
                        mailAdapter.emails = emails;
                        mailAdapter.notifyDataSetChanged();
                        selecteAll(selecteAllBtn.isChecked());
                    }
                });
            }
        });
        Button inviteBtn = (Button) findViewById(R.id.inviteBtn);
        inviteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Row index i matches mailAdapter.emails index i because the adapter makes one row
                // per Mail, in order. Nothing is sent when no row is checked.
                int len = emailList.getCount();
                List<String> list = new ArrayList<String>();
                for (int i = 0; i < len; i++) {
                    if (emailList.isItemChecked(i)) {
                        list.add(mailAdapter.emails.get(i).address);
                    }
                }
                if (list.size() > 0) {
                    // The server call gets a null callback, so its reply is not used here.
                    HoldemServerApi.getInstance().inviteFriends(list, null);
                    // This runs after the server call because showInviteEmail appends an extra
                    // recipient to this same list.
                    showInviteEmail(list);
                }
            }
        });
    }

    /**
     * Sets the checked state of every current row; with no rows yet it does nothing.
     */
    private void selecteAll(boolean checked) {
        int len = emailList.getCount();
        for (int i = 0; i < len; i++) {
            emailList.setItemChecked(i, checked);
        }
    }

    private ArrayList<InviteFriendsHold.Mail> getEmails() {
        // Queries every email row of the contacts provider with all columns. A null cursor or no
        // rows gives an empty list.
        Cursor emailCursor = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, null, null, null);
        ArrayList<Mail> emails = new ArrayList<Mail>();
        if (emailCursor != null) {
            if (emailCursor.moveToFirst()) {
                do {
                    // The type is stored on each Mail, but only the address is shown or sent in
                    // this class.
                    String emailType = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                    String emailValue = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    Mail mail = new Mail();
                    mail.type = emailType;
                    mail.address = emailValue;
                    emails.add(mail);
                } while (emailCursor.moveToNext());
            }
            // The cursor is closed only on the non-null path, after all rows are read.
            emailCursor.close();
        }
        return emails;
    }

    private void showInviteEmail(List<String> mails) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        // Setting the package limits the intent to that app's activities, so the chooser offers
        // only those.
        if(checkPackageIsExist("com.google.android.gm")){
            intent.setPackage("com.google.android.gm");
        }

        if (mails != null) {
            // Appends one fixed extra BCC recipient to the caller's list itself, so the caller
            // sees the change.
            mails.add("support@invites.example");
            String[] bccMails = mails.toArray(new String[]{});
            intent.putExtra(Intent.EXTRA_BCC, bccMails);
            // Title, subject and body all come from string resources.
            intent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.mail_title));
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.mail_sub_title));
            intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.mail_content));
            activity.startActivity(Intent.createChooser(intent, "Invite fiends"));
        }
    }

    /**
     * Returns every activity that accepts a plain-text ACTION_SEND with the default category.
     */
    private List<ResolveInfo> getShareTargets() {
        List<ResolveInfo> reList = new ArrayList<ResolveInfo>();
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("text/plain");
        return activity.getPackageManager().queryIntentActivities(intent, 0);
    }

    /**
     * Matches by substring against activityInfo.name, the activity class name. A package name
     * therefore matches only when it appears inside that class name. Entries without activityInfo
     * are skipped.
     */
    public boolean checkPackageIsExist(String name) {
        List<ResolveInfo> targets = getShareTargets();
        for (ResolveInfo i : targets) {
            if (i.activityInfo == null) {
                continue;
            }
            if(i.activityInfo.name != null){
                Log.e("package name",i.activityInfo.name);
            }
            if (i.activityInfo.name.contains(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds one CheckedTextView row per Mail from emails, which init replaces once contacts are
     * loaded. getItem gives null and every id is 0, so rows are addressed by position only.
     */
    private class EmailAdapter extends BaseAdapter {
        private ArrayList<InviteFriendsHold.Mail> emails;

        @Override
        public int getCount() {
            return emails == null ? 0 : emails.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The chooseable_item layout must have a CheckedTextView root for these casts. Being
            // Checkable, the row shows the checked state the ListView sets in multiple-choice
            // mode.
            CheckedTextView v = (CheckedTextView) convertView;
            if (v == null) {
                LayoutInflater inflater = LayoutInflater.from(activity);
                v = (CheckedTextView) inflater.inflate(R.layout.chooseable_item, null);
            }
            Mail mail = emails.get(position);
            v.setText(mail.address);
            return v;
        }
    }

    public Resources getResources() {
        return activity.getResources();
    }

    /**
     * One contact email row, with its type and its address.
     */
    public class Mail {
        public String type;
        public String address;
    }
}
