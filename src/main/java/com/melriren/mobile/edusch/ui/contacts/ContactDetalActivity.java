/*
 * Shows a contact list with a letter side bar for jumping, a button that opens friend search and a
 * back button. onCreate injects the views and builds the adapter over a list from ContactsModel.
 * It then starts LoadAsy, which calls the model off the main thread and notifies the adapter when
 * done. Tapping a contact opens a detail screen with request code 1. A result code of 10 removes
 * the returned user id from contactsList, and 11 calls the model again before refreshing.
 */
package com.melriren.mobile.edusch.ui.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.melriren.bean.SortModel;
import com.melriren.bean.UserInfo;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.adapter.ContactDetailAdapter;
import com.melriren.mobile.edusch.adapter.ContactsAdapter;
import com.melriren.mobile.edusch.model.ContactsModel;
import com.melriren.mobile.edusch.module.ContactItem;
import com.melriren.mobile.edusch.ui.SwipeBackActivity;
import com.melriren.mobile.edusch.ui.child.me.SearchFriendActivity;
import com.melriren.mobile.edusch.ui.personal.information.ContactsPersonalInformationActivity;
import com.melriren.ui.SideBar;

import java.util.List;

public class ContactDetalActivity extends SwipeBackActivity{

    /**
     * Package-private so the generated injector can assign these fields directly.
     */
    @InjectView(R.id.sidrbar) SideBar sidrbar;
    @InjectView(R.id.dialog) TextView dialog;
    @InjectView(R.id.addTitleButton) ImageButton addTitleButton;
    @InjectView(R.id.searchEditText) EditText searchEditText;
    @InjectView(R.id.contactsListView) ListView contactsListView;
    @InjectView(R.id.emptyListView) TextView emptyListView;
    @InjectView(R.id.backButton) ImageButton backButton;
    @InjectView(R.id.rootInterLayout) RelativeLayout rootInterLayout;

    private ContactsModel module;
    /**
     * The list object handed to the adapter in onCreate. onActivityResult edits it in place and
     * then notifies the adapter.
     */
    private List<SortModel> contactsList;
    private ContactsAdapter adapter;

    /**
     * Starts the screen with no extras and expects no result.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, ContactDetalActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abc_activity_contact_detal);
        // Must follow setContentView because views are looked up in the installed layout. Until
        // this call every @InjectView field is null.
        ButterKnife.inject(this);

        module = new ContactsModel();
        contactsList = module.getEMptyAdapterItems();

        // The adapter starts over the list from getEMptyAdapterItems, so emptyListView shows until
        // the load notifies.
        adapter = new ContactDetailAdapter(contactsListView, null, contactsList, this);
        contactsListView.setAdapter(adapter);
        contactsListView.setEmptyView(emptyListView);
        contactsListView.setOnItemClickListener(new ItemClick());

        // The side bar shows the touched letter in dialog.
        sidrbar.setTextView(dialog);
        sidrbar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Only the first character of the touched letter is used. A result of -1 means no
                // section starts with it, for example touching M with no M contacts, so the list
                // does not move.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    contactsListView.setSelection(position);
                }
            }

        });

        // Started after the adapter is set, so that onPostExecute on the main thread can notify
        // it.
        new LoadAsy().execute();

        ClickListener clickListener = new ClickListener();
        backButton.setOnClickListener(clickListener);
        addTitleButton.setOnClickListener(clickListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes from ItemClick. For result 10 the loop removes only the first
        // contact whose user id equals the "id" extra, then breaks; a missing extra reads as 0.
        if (requestCode == 1 && resultCode == 10) {
            long id = data.getLongExtra("id", 0L);
            for (int i = 0; i < contactsList.size(); i++) {
                if (contactsList.get(i).getUser().getUlUserID() == id) {
                    contactsList.remove(i);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
        // The id read here is discarded. The model is called on the main thread and then the
        // adapter is refreshed.
        if (requestCode == 1 && resultCode == 11) {
            data.getLongExtra("id", 0L);
            module.getContactsList(null);
            adapter.notifyDataSetChanged();
        }
    }

    private class LoadAsy extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            module.getContactsList(null);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            adapter.notifyDataSetChanged();
        }
    }

    private class ItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked item is wrapped into a UserInfo and passed as a Parcelable under
            // "USERINFO_MODULE". Request code 1 routes the reply to onActivityResult.
            ContactItem item = (ContactItem) adapter.getItem(position);
            Intent intent = new Intent(ContactDetalActivity.this, ContactsPersonalInformationActivity.class);
            UserInfo userInfo = ContactsModel.wrap(item);
            intent.putExtra("USERINFO_MODULE", (Parcelable) userInfo);
            ContactDetalActivity.this.startActivityForResult(intent, 1);
        }

    }

    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Only these two ids act. The search screen is started without a result, so nothing
            // returned from it changes this list.
            switch (v.getId()) {
                case R.id.backButton:
                    finish();
                    break;
                case R.id.addTitleButton:
                    ContactDetalActivity.this.startActivity(new Intent(ContactDetalActivity.this, SearchFriendActivity.class));
                    break;
            }
        }
    }
}
