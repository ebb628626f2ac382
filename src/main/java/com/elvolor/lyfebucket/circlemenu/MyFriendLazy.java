/*
 * Feeds a sticky-header grid with friends and groups from one shared list, split under two headers
 * whose sizes come from the integers list. Each cell shows a display name, an avatar loaded
 * through Picasso, a selection overlay and an edit checkbox, and all of that state lives on the
 * Friend objects themselves. Tapping a cell toggles its selection. Long-pressing a selected
 * individual friend whose id is in listIds opens a Remove menu and then a confirmation. After
 * that, getPermission runs an AsyncTask that calls the delete endpoint chosen by
 * MyFriendListFragment.intent_type for MyFriendListFragment.book_id, and on success it drops the
 * friend and hands the list back through MyFriendListFragment.AppendList.
 */
package com.elvolor.lyfebucket.circlemenu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.mit.stickygridheaders.CustomGridBaseAdapter;
import com.elvolor.lyfebucket.AllWebServiceReader;
import com.elvolor.lyfebucket.LyfeBucketUtils;
import com.elvolor.lyfebucket.R;
import com.elvolor.lyfebucket.SessionManager;
import com.elvolor.lyfebucket.pojo.Friend;
import com.elvolor.lyfebucket.services.Time;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both the grid cells (BaseAdapter) and the two section headers (CustomGridBaseAdapter);
 * getCountForHeader reads its counts straight from integers, index 0 for the first header and
 * index 1 for the second.
 */
public class MyFriendLazy extends BaseAdapter implements CustomGridBaseAdapter {

    private Context mContext;

    /**
     * Holds the caller's own list object, not a copy. Selection and edit flags are written onto
     * these Friend objects, and a successful un-share removes an entry, so the caller sees every
     * change.
     */
    private ArrayList<Friend> list;
    /**
     * Ids the long-press handler checks with contains(); only a friend whose id appears here is
     * offered the Remove option.
     */
    private ArrayList<String> listIds;
    private SessionManager sessionManager;
    /**
     * Per-header item counts, read by index in getCountForHeader; it needs at least two entries
     * because getNumHeaders reports two headers.
     */
    List<Integer> integers;
    /**
     * Written by getHeaderView just before it sets the header text, and read nowhere else.
     */
    String currentHeader;
    /**
     * Header titles indexed by header position; their order must match the indices used in
     * integers.
     */
    private ArrayList<String> headers;

    public MyFriendLazy(Context c, ArrayList<Friend> listFriends, ArrayList<String> listIds, List<Integer> integers) {

        mContext = c;
        this.listIds = listIds;
        this.integers = integers;
        headers = new ArrayList<String>();
        headers.add("GroupList");
        headers.add("FriendList");
        // A null id list becomes an empty one, so the contains() check on long-press always has a
        // list to search.
        if (listIds == null) {
            this.listIds = new ArrayList<String>();

        }

        sessionManager = new SessionManager(c);

        list = listFriends;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer rather than the Friend; callers that need
        // Friend objects go through list or getSelected().
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Every item reports the same id, 0.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // getItemViewType returns the position itself, so each position is its own view type and
        // the type count equals the item count. For example, 5 friends give types 0..4. An empty
        // list still reports 1 because an adapter must declare at least one type. As a result, a
        // recycled convertView only comes back for the same position.
        return ((list.size() > 0) ? getCount() : 1);
    }

    @Override
    public int getItemViewType(int position) {
        return (position);
    }

    public void notifyDataSetChanged() {

        super.notifyDataSetChanged();
    }

    /**
     * Builds a new list of the Friend objects whose selected flag is set, in list order. The
     * elements are the same objects as in list, and the result is empty when nothing is selected.
     */
    public ArrayList<Friend> getSelected() {

        ArrayList<Friend> dataT = new ArrayList<Friend>();

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isSelected()) {
                dataT.add(list.get(i));
            }
        }
        return dataT;
    }

    /**
     * Flips the selected flag of the friend at position and restyles the cell at once, without
     * notifyDataSetChanged. v must be a cell from getView, because its tag is cast to ChildView.
     * Selected cells get a translucent black overlay (alpha 0x33) and the permission panel;
     * unselected cells get a fully transparent background and a hidden panel, which is the same
     * mapping getView applies when it rebinds.
     */
    public void changeSelection(View v, int position) {

        if (list.get(position).isSelected() == true) {
            list.get(position).setSelected(false);
        } else {
            list.get(position).setSelected(true);
        }
        View view = ((ChildView) v.getTag()).layoutBorder;
        final View linear = ((ChildView) v.getTag()).llpermissionMain;

        if (list.get(position).isSelected() == true) {

            view.setBackgroundColor(Color.parseColor("#33000000"));

            linear.setVisibility(View.VISIBLE);

        } else {

            linear.setVisibility(View.GONE);

            view.setBackgroundColor(Color.parseColor("#00000000"));
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Friend friend = list.get(position);

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ChildView holder;

        // Holder pattern: a fresh cell is inflated once and its child views cached in a ChildView
        // tag; a reused cell reads that tag back instead of searching the view tree again.
        if (convertView == null) {
            holder = new ChildView();

            convertView = inflater.inflate(R.layout.friendlist_lazy_new, null);
            holder.frameMain = (FrameLayout) convertView.findViewById(R.id.frameMain);
            holder.textViewUserName = (TextView) convertView.findViewById(R.id.textViewUserName);
            holder.ivProfilePicture = (CircularImageView) convertView
                    .findViewById(R.id.ivProfilePicture);

            holder.layoutBorder = (LinearLayout) convertView.findViewById(R.id.llFriendHover);
            holder.llpermissionMain = (LinearLayout) convertView.findViewById(R.id.llpermissionMain);

            holder.llCanEdit = (LinearLayout) convertView.findViewById(R.id.llCanEdit);
            holder.imageCanEdit = (ImageView) convertView.findViewById(R.id.imageCanEdit);
            holder.llMore = (LinearLayout) convertView.findViewById(R.id.llMore);

            convertView.setTag(holder);

        } else {

            holder = (ChildView) convertView.getTag();
        }

        // Groups hide both the more and can-edit controls. Individual friends hide more and show
        // can-edit unless the share target is note or canvas content.
        // MyFriendListFragment.intent_type must be non-null here or equals() throws.
        if (friend.isGroup()) {
            holder.llMore.setVisibility(View.GONE);
            holder.llCanEdit.setVisibility(View.GONE);
        } else {
            holder.llMore.setVisibility(View.GONE);

            if (MyFriendListFragment.intent_type.equals("notecontent") || MyFriendListFragment.intent_type.equals("canvascontent"))
                holder.llCanEdit.setVisibility(View.GONE);
            else
                holder.llCanEdit.setVisibility(View.VISIBLE);
        }

        // Name rule: a first name that is non-null, not the text "null" and not empty is joined
        // with a space to the last name, which passes the same checks or else becomes empty, and
        // the result goes through Time.toDisplayCase. With first "anna" and no last name, the
        // input is "anna ". Without a usable first name, the email is shown. If anything throws,
        // the cell shows whatever name held at that moment.
        String name = "";
        try {
            if (friend.getFriendName() != null && !friend.getFriendName().equals("null") && !friend.getFriendName().equals("")) {
                String lname = "";
                if (friend.getLastName() != null && !friend.getLastName().equals("null") && !friend.getLastName().equals("")) {
                    lname = friend.getLastName();
                }
                name = friend.getFriendName() + " " + lname;
                name = name.toString();
                name = Time.toDisplayCase(name);
            } else {
                name = friend.getEmail();
            }

        } catch (Exception e) {
            e.printStackTrace();

        }

        holder.textViewUserName.setText(name);
        // Picasso call
        if (friend.isGroup()) {
            if (friend.getCoverImage() != null && friend.getCoverImage().length() > 0) {
                Picasso.with(mContext)
                        .load(friend.getCoverImage())
                        .placeholder(R.drawable.default_profile_picture_group)
                        .error(R.drawable.default_profile_picture_group).fit()
                        .centerCrop().into(holder.ivProfilePicture);
            } else {
                // Cancelling first stops a Picasso load still pending for this reused ImageView's
                // previous friend from later replacing the default picture.
                Picasso.with(mContext).cancelRequest(holder.ivProfilePicture);
                holder.ivProfilePicture.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_profile_picture_group));
            }
        } else {
            if (friend.getProfileImage() != null && friend.getProfileImage().length() > 0) {
                Picasso.with(mContext)
                        .load(friend.getProfileImage())
                        .placeholder(R.drawable.default_profile_picture_group)
                        .error(R.drawable.default_profile_picture_group).fit()
                        .centerCrop().into(holder.ivProfilePicture);
            } else {
                Picasso.with(mContext).cancelRequest(holder.ivProfilePicture);
                holder.ivProfilePicture.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_profile_picture_group));
            }
        }

        // Selection styling is reapplied on every bind because a reused cell may still show
        // another item's state.
        if (friend.isSelected() == true) {
            holder.layoutBorder.setBackgroundColor(Color
                    .parseColor("#33000000"));

            holder.llpermissionMain.setVisibility(View.VISIBLE);

        } else {
            holder.layoutBorder.setBackgroundColor(Color
                    .parseColor("#00000000"));

            holder.llpermissionMain.setVisibility(View.GONE);

        }

        // The checkbox icon mirrors the friend's edit flag on every bind.
        if (friend.isEdit() == false) {
            holder.imageCanEdit
                    .setImageResource(R.drawable.checkbox_friend_unselected);
        } else {
            holder.imageCanEdit
                    .setImageResource(R.drawable.checkbox_friend_selected);
        }

        // Final copy of the holder so the anonymous click listener below can reach it.
        final ChildView view = holder;

        // Replaced on every bind, so it always captures the friend now shown in the cell. It
        // toggles edit and swaps the icon directly, with no adapter refresh.
        holder.llCanEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (friend.isEdit() == false) {
                    view.imageCanEdit
                            .setImageResource(R.drawable.checkbox_friend_selected);

                    friend.setEdit(true);

                } else {
                    view.imageCanEdit
                            .setImageResource(R.drawable.checkbox_friend_unselected);
                    friend.setEdit(false);
                }

            }
        });

        // Only acts for a selected, non-group friend whose id is in listIds. It returns true in
        // every case, which consumes the long press so the tap listener does not also fire and
        // toggle selection.
        convertView
                .setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {

                        if (friend.isSelected()) {
                            if (listIds.contains(friend
                                    .getFriendId()) && !friend.isGroup()) {
                                // Reuses the delete dialog layout: the view, share, second-row and
                                // divider parts are hidden, and the delete label is renamed
                                // "Remove", so only that one action stays.
                                final Dialog dialog = new Dialog(mContext,
                                        android.R.style.Theme_Translucent_NoTitleBar);
                                dialog.setContentView(R.layout.view_delete_dialog);
                                dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

                                LinearLayout ll_delete = (LinearLayout) dialog.findViewById(R.id.ll_delete);
                                LinearLayout ll_view = (LinearLayout) dialog.findViewById(R.id.ll_view);
                                LinearLayout ll_share = (LinearLayout) dialog.findViewById(R.id.ll_share);
                                dialog.findViewById(R.id.llViewSecond).setVisibility(View.GONE);
                                dialog.findViewById(R.id.viewLine1).setVisibility(View.GONE);

                                ((TextView) dialog.findViewById(R.id.textviewDeleteItem)).setText("Remove");


                                ll_share.setVisibility(View.GONE);
                                ll_view.setVisibility(View.GONE);


                                dialog.show();
                                // Tapping Remove closes this menu and opens a confirmation;
                                // nothing is sent until its positive button is pressed.
                                ll_delete.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {

                                        dialog.dismiss();
                                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                                                mContext);

                                        alertDialogBuilder.setCancelable(true);
                                        alertDialogBuilder
                                                .setMessage("Are you sure you want to remove this sharing?");

                                        alertDialogBuilder
                                                .setCancelable(true)
                                                .setPositiveButton(
                                                        "Remove",
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int id) {
                                                                dialog.dismiss();
                                                                // The request only starts when SessionManager
                                                                // reports a network; otherwise a "Network error!"
                                                                // alert appears and the list is left unchanged.
                                                                if (sessionManager.isNetworkAvailable())
                                                                    getPermission(friend);
                                                                else {
                                                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                                                                    alertDialogBuilder.setTitle("Network error!");
                                                                    alertDialogBuilder
                                                                            .setMessage("No internet connection!");
                                                                    alertDialogBuilder
                                                                            .setCancelable(true)
                                                                            .setPositiveButton(
                                                                                    "OK",
                                                                                    new DialogInterface.OnClickListener() {
                                                                                        public void onClick(
                                                                                                DialogInterface dialog,
                                                                                                int id) {
                                                                                            dialog.cancel();
                                                                                        }
                                                                                    });

                                                                    AlertDialog alertDialog = alertDialogBuilder
                                                                            .create();

                                                                    // show it
                                                                    alertDialog
                                                                            .show();
                                                                }
                                                            }
                                                        })
                                                .setNegativeButton(
                                                        "Cancel",
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int id) {

                                                                dialog.cancel();
                                                            }
                                                        });
                                        AlertDialog alertDialog = alertDialogBuilder
                                                .create();
                                        // Runs after create() and before show(), while the dialog
                                        // has not yet built its window content, which is when a
                                        // window feature can still be requested.
                                        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                                        alertDialog.show();
                                    }
                                });

                            }
                        }

                        return true;
                    }

                });

        // A tap passes the cell itself to changeSelection, whose tag holds the ChildView it
        // restyles.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeSelection(v, position);

            }
        });

        return convertView;
    }

    /**
     * Removes this friend's access to the shared item on a background thread. The progress dialog
     * appears first on the UI thread, the delete request runs in doInBackground, and onPostExecute
     * reports the outcome and updates the list on the UI thread.
     */
    private void getPermission(final Friend friend) {

        @SuppressWarnings("unchecked")
        AsyncTask<Void, Void, Void> asynUpdatePermission = new AsyncTask<Void, Void, Void>() {

            private ProgressDialog pd;
            // Set only when the server's status field equals "success", ignoring case.
            private boolean flagREsult = false;
            // Set when building, fetching or parsing the request throws. If intent_type matches no
            // branch, both flags stay false and onPostExecute shows nothing.
            private boolean flagError = false;
            AllWebServiceReader aws = new AllWebServiceReader();

            @Override
            protected void onPreExecute() {

                // Any failure creating or showing the progress dialog is printed, and the request
                // still runs.
                try {
                    pd = new ProgressDialog(mContext);
                    pd.show();
                    pd.setMessage("Removing...");
                    pd.setCancelable(true);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {

                // Each branch builds the base constant plus book_id plus "&UserAccountId=" plus
                // the friend id. lyfelet and note put book_id right after the base, while the
                // other types first add a named parameter such as "CanvasId=". For canvas with
                // book_id 42 and friend id 7, the tail is "CanvasId=42&UserAccountId=7". Spaces
                // become %20 before the request is sent.
                String url = null;
                String strdeleteBook;
                try {
                    if (MyFriendListFragment.intent_type.equals("lyfelet")) {
                        url = LyfeBucketUtils.DELETE_SHARED_BOOK + MyFriendListFragment.book_id
                                + "&UserAccountId=" + friend.getFriendId();
                        strdeleteBook = aws.ReadService(url.replaceAll(" ", "%20"));
                        // The reply must be a JSON object with a "status" key; a non-JSON reply or
                        // a missing key throws JSONException, which sets flagError.
                        JSONObject jsonObject = new JSONObject(strdeleteBook);
                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                            flagREsult = true;
                        } else {
                            flagREsult = false;
                        }
                        flagError = false;
                    } else if (MyFriendListFragment.intent_type.equals("note")) {
                        url = LyfeBucketUtils.DELETE_SHARED_NOTE + MyFriendListFragment.book_id
                                + "&UserAccountId=" + friend.getFriendId();
                        strdeleteBook = aws.ReadService(url.replaceAll(" ", "%20"));
                        JSONObject jsonObject = new JSONObject(strdeleteBook);
                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                            flagREsult = true;
                        } else {
                            flagREsult = false;
                        }
                        flagError = false;
                    } else if (MyFriendListFragment.intent_type.equals("canvas")) {
                        url = LyfeBucketUtils.DELETE_SHARED_CANVAS + "CanvasId=" + MyFriendListFragment.book_id
                                + "&UserAccountId=" + friend.getFriendId();
                        strdeleteBook = aws.ReadService(url.replaceAll(" ", "%20"));
                        JSONObject jsonObject = new JSONObject(strdeleteBook);
                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                            flagREsult = true;
                        } else {
                            flagREsult = false;
                        }
                        flagError = false;
                    } else if (MyFriendListFragment.intent_type.equals("vidstation")) {
                        url = LyfeBucketUtils.DELETE_SHARED_CANVAS + "CanvasId=" + MyFriendListFragment.book_id
                                + "&UserAccountId=" + friend.getFriendId();
                        strdeleteBook = aws.ReadService(url.replaceAll(" ", "%20"));
                        JSONObject jsonObject = new JSONObject(strdeleteBook);
                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                            flagREsult = true;
                        } else {
                            flagREsult = false;
                        }
                        flagError = false;
                    } else if (MyFriendListFragment.intent_type.equals("notecontent")) {
                        url = LyfeBucketUtils.DELETE_SHARED_NOTE_CONTENT + "NoteContentId=" + MyFriendListFragment.book_id
                                + "&UserAccountId=" + friend.getFriendId();
                        strdeleteBook = aws.ReadService(url.replaceAll(" ", "%20"));
                        JSONObject jsonObject = new JSONObject(strdeleteBook);
                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                            flagREsult = true;
                        } else {
                            flagREsult = false;
                        }
                        flagError = false;
                    } else if (MyFriendListFragment.intent_type.equals("canvascontent")) {
                        url = LyfeBucketUtils.DELETE_SHARED_CANVAS_FILE + "CanvasContentId=" + MyFriendListFragment.book_id
                                + "&UserAccountId=" + friend.getFriendId();
                        strdeleteBook = aws.ReadService(url.replaceAll(" ", "%20"));
                        JSONObject jsonObject = new JSONObject(strdeleteBook);
                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                            flagREsult = true;
                        } else {
                            flagREsult = false;
                        }
                        flagError = false;
                    }


                } catch (JSONException jse) {
                    flagError = true;

                    jse.printStackTrace();
                } catch (Exception e) {
                    flagError = true;

                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                try {
                    // pd stays null if onPreExecute failed to create it, so the dismiss call is
                    // guarded.
                    if (pd != null) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // An error takes precedence over success. When the server replies without
                    // "success", neither branch runs and nothing is shown or removed.
                    if (flagError) {
                        Toast.makeText(mContext, "Could not remove sharing. Please try again.", Toast.LENGTH_SHORT).show();
                    } else if (flagREsult) {
                        Toast.makeText(mContext, "Sharing removed successfully.", Toast.LENGTH_SHORT).show();
                        // List.remove(Object) drops the first element that Friend.equals matches,
                        // from the same list the grid and caller share, and the updated list is
                        // then passed to MyFriendListFragment.AppendList.
                        list.remove(friend);
                        MyFriendListFragment.AppendList(list);

                    } else {

                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        };

        // THREAD_POOL_EXECUTOR lets this task run in parallel instead of queuing behind other
        // AsyncTasks on the default serial executor.
        asynUpdatePermission.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new Void[]{null});

    }

    /**
     * Returns a new ARGB_8888 bitmap: the source, scaled to a radius-by-radius square when it
     * differs from that size, is masked to a circle. An opaque circle is drawn first, then SRC_IN
     * keeps source pixels only where that circle is, so the red paint color never shows. With
     * radius 100, the circle's center is (50.7, 50.7) and its radius 50.1, since width/2 is
     * integer division before the float offsets are added.
     */
    private Bitmap getCroppedBitmap(Bitmap bmp, int radius) {
        Bitmap sbmp;

        if (bmp.getWidth() != radius || bmp.getHeight() != radius) {
            sbmp = Bitmap
                    .createScaledBitmap(bmp, radius, radius, false);
        } else
            sbmp = bmp;
        Bitmap output = Bitmap.createBitmap(sbmp.getWidth(),
                sbmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, sbmp.getWidth(),
                sbmp.getHeight());

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        // Starts from fully transparent pixels so everything outside the circle stays see-through
        // in the result.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.parseColor("#FF0000"));
        canvas.drawCircle(sbmp.getWidth() / 2 + 0.7f,
                sbmp.getHeight() / 2 + 0.7f, sbmp.getWidth() / 2 + 0.1f,
                paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(sbmp, rect, rect, paint);
        return output;
    }

    /**
     * Cached child views of a cell, stored as its tag; changeSelection reads layoutBorder and
     * llpermissionMain from it, and getView reads every field.
     */
    private class ChildView {

        private FrameLayout frameMain;
        private TextView textViewUserName;
        private CircularImageView ivProfilePicture;

        private ImageView imageCanEdit;

        private LinearLayout layoutBorder, llpermissionMain, llCanEdit, llMore;

    }

    /**
     * Returns the count stored at integers[header]; header 0 is "GroupList" and header 1 is
     * "FriendList".
     */
    @Override
    public int getCountForHeader(int header) {

        return integers.get(header);
    }

    @Override
    public int getNumHeaders() {

        // Fixed at two, matching the two titles in headers and the two counts read from integers.
        return 2;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        HeaderView holder;
        // The title comes from headers by position, so any position beyond 1 throws
        // IndexOutOfBoundsException.
        currentHeader = headers.get(position);

        // Same holder pattern as getView: a header cell is inflated once and its TextView cached
        // in a HeaderView tag.
        if (convertView == null) {
            holder = new HeaderView();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.friend_header_view, null);
            holder.tvHeader = (TextView) convertView.findViewById(R.id.txtHeaderFriend);

            convertView.setTag(holder);
        } else {
            holder = (HeaderView) convertView.getTag();
        }

        holder.tvHeader.setText(currentHeader);

        return convertView;
    }

    /**
     * Cached title view of a header cell, stored as that cell's tag.
     */
    private class HeaderView {

        private TextView tvHeader;

    }

}
