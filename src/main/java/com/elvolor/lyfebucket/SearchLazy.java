/*
 * Feeds search results into a grid with sticky section headers: four fixed sections (Lyfelet,
 * Note, Canvas, Vid Station) whose sizes come from the count list given to the constructor, while
 * the flat result list supplies the rows in that same order. The constructor turns those counts
 * into the index of each section's last row, and getView uses it to hide the row divider at
 * section ends. Tapping a row saves the chosen item to SessionManager, opens the screen for its
 * type and finishes the current activity.
 */
package com.elvolor.lyfebucket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.mit.stickygridheaders.CustomGridBaseAdapter;
import com.elvolor.lyfebucket.pojo.SearchGetSet;
import com.elvolor.lyfebucket.services.Time;

import java.util.ArrayList;
import java.util.List;

/**
 * getNumHeaders always reports four headers and getCountForHeader reads integers by header index,
 * so the count list needs an entry for each of the four.
 */
public class SearchLazy extends BaseAdapter implements CustomGridBaseAdapter {

    private Activity activity;

    private ArrayList<SearchGetSet> list;
    /**
     * Row count per section, indexed the same way as headers.
     */
    private List<Integer> integers;
    private ArrayList<String> headers;
    private SessionManager sessionManager;
    /**
     * Overwritten on every getHeaderView call and only read inside it.
     */
    private String currentHeader;
    /**
     * Zero-based index of the last row in each section, built once in the constructor and never
     * rebuilt afterwards.
     */
    private ArrayList<Integer> positionsList;

    public SearchLazy(Activity activity, ArrayList<SearchGetSet> list_data, List<Integer> list) {
        super();
        this.activity = activity;
        this.sessionManager = new SessionManager(activity);
        this.integers = list;
        headers = new ArrayList<String>();
        headers.add("Lyfelet");
        headers.add("Note");
        headers.add("Canvas");
        headers.add("Vid Station");
        this.list = list_data;
        positionsList = new ArrayList<Integer>();
        // Index of the last item in each header section
        try {
            // Inside the constructor, list is the count parameter, not the result field. For
            // counts [3, 2, 0, 4] this yields 2, 4, 4, 8: subtracting one from the first count
            // turns the running total into a zero-based index, later counts just add on, and an
            // empty section repeats the previous index.
            int temp = 0;
            for (int i = 0; i < list.size(); i++) {
                int val = list.get(i);
                if (i == 0) {
                    val -= 1;
                    temp += val;
                } else {
                    temp += val;
                }
                positionsList.add(temp);
            }
        } catch (Exception e) {
            // A failure part way, such as unboxing a null count, is printed and leaves
            // positionsList holding only the entries added so far.
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the SearchGetSet at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Android requires at least one view type, so 1 is returned for an empty list. Otherwise
        // each position gets its own type, because getItemViewType returns the position, so a
        // recycled view is only handed back to the same position.
        return list.size() > 0 ? getCount() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // position indexes the flat result list directly, across all sections.
        final SearchGetSet searchGetSet = list.get(position);
        LayoutInflater inflater = (LayoutInflater) activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ChildView childView;
        if (convertView == null) {
            childView = new ChildView();
            // Inflated without a parent; the holder is stored in the view's tag so a reused view
            // skips the lookups.
            convertView = inflater.inflate(R.layout.rowview_search, null);

            childView.textViewSearch = (TextView) convertView.findViewById(R.id.textViewSearch);
            childView.viewSearch = convertView.findViewById(R.id.viewSearch);

            convertView.setTag(childView);
        } else {
            childView = (ChildView) convertView.getTag();
        }

        final String name = searchGetSet.getText();
        childView.textViewSearch.setText(Time.toDisplayCase(name));

        try {
            // Both branches set visibility, since a reused view may still carry the previous
            // state. The divider is hidden only on the last row of a section.
            if (positionsList.contains(position)) {
                childView.viewSearch.setVisibility(View.INVISIBLE);
            }
            else {
                childView.viewSearch.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is closed through the static search field of SearchActivity before
                // any navigation.
                LyfeBucketUtils.hideKeyboard(SearchActivity.editTextSearch, activity);
                try {
                    // Types are matched as exact strings. A row whose type matches none of the
                    // four does nothing, and a null type throws inside this try and is only
                    // printed.
                    if (searchGetSet.getType().equals("lyfelet")) {
                        sessionManager.saveCurrentBookId(searchGetSet.getId());
                        sessionManager.saveCurrentBookName(searchGetSet.getText());

                        Intent intentLyfeStream = new Intent(activity, NoteListFragment.class);
                        // Every branch starts its screen, applies a transition and then finishes
                        // this activity.
                        intentLyfeStream.putExtra("tabpos", 0);
                        intentLyfeStream.putExtra("isShared", searchGetSet.isShared());
                        activity.startActivity(intentLyfeStream);
                        activity.overridePendingTransition(R.anim.push_left_in_tab, R.anim.push_left_out_tab);
                        activity.finish();
                    }
                    else if (searchGetSet.getType().equals("note")) {
                        sessionManager.saveCurrentNoteDetail(searchGetSet.getId(),
                            searchGetSet.getText());

                        // The note's created time is saved alongside its id and text before its
                        // parent lyfelet is resolved.
                        sessionManager.saveCurrentNoteTime(searchGetSet.getCreatedTime());

                        SearchGetSet searchGetSetLyfelet = null;

                        // This looks for the lyfelet whose id equals the note's parent id.
                        for (int i = 0; i < SearchActivity.searchlist.size(); i++) {
                            if (SearchActivity.searchlist.get(i).getType().equals("lyfelet")
                                    && searchGetSet.getParentId().equals(SearchActivity.searchlist.get(i).getId())) {
                                searchGetSetLyfelet = SearchActivity.searchlist.get(i);
                                break;
                            }
                        }

                        // The book id and name are saved before the preview starts, so that
                        // NotePreviewActivity opens under the note's lyfelet. If that lyfelet is
                        // not among the results, only the parent id is saved.
                        if (searchGetSetLyfelet != null) {
                            sessionManager.saveCurrentBookId(searchGetSetLyfelet.getId());
                            sessionManager.saveCurrentBookName(searchGetSetLyfelet.getText());
                            NoteListFragment.isLyfeletShared = searchGetSetLyfelet.isShared();
                        } else {
                            sessionManager.saveCurrentBookId(searchGetSet.getParentId());
                        }
                        Intent intentNote = new Intent(activity, NotePreviewActivity.class);
                        intentNote.putExtra("notePosition", 0);
                        intentNote.putExtra("isFromNoteCLick", true);
                        // If no matching lyfelet was found, this passes whatever value
                        // NoteListFragment.isLyfeletShared already held from earlier.
                        intentNote.putExtra("isLyfeletShared", NoteListFragment.isLyfeletShared);
                        activity.startActivity(intentNote);
                        activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
                        activity.finish();
                    }
                    else if (searchGetSet.getType().equals("canvas")) {
                        sessionManager.saveCurrentCanvasId(searchGetSet.getId());

                        Intent intentImages = new Intent(activity,
                            AllImageCanvasGalleryActivity.class);
                        intentImages.putExtra("canvasid",
                            searchGetSet.getId());
                        intentImages.putExtra("tabpos", 2);
                        intentImages.putExtra("gridItemPosition", 0);
                        intentImages.putExtra("iscanvas", true);

                        // A canvas whose text is "canvas", in any letter case, is flagged as
                        // untitled.
                        if (name.equalsIgnoreCase("canvas")) {
                            intentImages.putExtra("isUntitled", true);
                        } else {
                            intentImages.putExtra("isUntitled", false);
                        }
                        // The shared state goes into a static field in LyfeBucketUtils instead of
                        // into the intent.
                        LyfeBucketUtils.isCanvasShared = searchGetSet.isShared();
                        intentImages.putExtra("isFromMyCanvases", true);
                        intentImages.putExtra("canvastime", searchGetSet.getCreatedTime());
                        intentImages.putExtra("bookname", searchGetSet.getText());
                        activity.startActivity(intentImages);
                        activity.overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);

                        activity.finish();
                    }
                    else if (searchGetSet.getType().equals("vidstation")) {
                        // Video stations are saved through the same canvas id slot as canvases.
                        sessionManager.saveCurrentCanvasId(searchGetSet.getId());
                        Intent intentImages = new Intent(activity,
                                AllVideoLibraryGalleryActivity.class);
                        intentImages.putExtra("canvasid", searchGetSet
                                .getId());
                        intentImages.putExtra("iscanvas", true);
                        // Passes the row's adapter position, whereas the canvas branch always
                        // passes 0.
                        intentImages.putExtra("gridItemPosition", position);
                        intentImages.putExtra("tabpos", 2);
                        // A station whose text is "vidstation", in any letter case, is flagged as
                        // untitled.
                        if (name.equalsIgnoreCase("vidstation")) {
                            intentImages.putExtra("isUntitled", true);
                        } else {
                            intentImages.putExtra("isUntitled", false);
                        }
                        LyfeBucketUtils.isCanvasShared = searchGetSet.isShared();
                        intentImages.putExtra("isFromMyVidStation", true);
                        intentImages.putExtra("canvastime", searchGetSet.getCreatedTime());
                        intentImages.putExtra("bookname", searchGetSet.getText());
                        activity.startActivity(intentImages);
                        activity.overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);

                        activity.finish();
                    }
                } catch (Exception e) {
                    // Any exception during navigation is printed, and the search screen stays
                    // open.
                    e.printStackTrace();
                }
            }
        });

        return convertView;
    }

    @Override
    public int getCountForHeader(int header) {
        // Throws if header is not a valid index into the count list passed to the constructor.
        return integers.get(header);
    }

    @Override
    public int getNumHeaders() {
        return headers.size();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderView headerView;
        currentHeader = headers.get(position);
        if (convertView == null) {
            headerView = new HeaderView();
            // Header views are inflated without a parent and keep their view lookups in a
            // HeaderView holder stored in the tag.
            convertView = LayoutInflater.from(activity).inflate(R.layout.friend_header_view, null);
            headerView.tvHeader = (TextView) convertView.findViewById(R.id.txtHeaderFriend);
            headerView.llHeaderMain = (LinearLayout) convertView.findViewById(R.id.llHeaderMain);
            headerView.imageHeader = (ImageView) convertView.findViewById(R.id.imageHeader);
            convertView.setTag(headerView);
        } else {
            headerView = (HeaderView) convertView.getTag();
        }
        headerView.tvHeader.setText(currentHeader);
        // Text is white on every header. The icon and background are chosen by matching the title
        // against the four strings added in the constructor, so each header takes exactly one
        // branch.
        headerView.tvHeader.setTextColor(Color.parseColor("#FFFFFF"));
        headerView.imageHeader.setVisibility(View.VISIBLE);
        if (currentHeader.equals("Lyfelet")) {
            headerView.imageHeader.setImageResource(R.drawable.tab_lyfelet_white);
            headerView.llHeaderMain.setBackgroundColor(Color.parseColor("#009899"));
        }
        else if (currentHeader.equals("Note")) {
            headerView.imageHeader.setImageResource(R.drawable.note_dashboard);
            headerView.llHeaderMain.setBackgroundColor(Color.parseColor("#01aa73"));
        }
        else if (currentHeader.equals("Canvas")) {
            headerView.imageHeader.setImageResource(R.drawable.tab_canvas_white);
            headerView.llHeaderMain.setBackgroundColor(Color.parseColor("#b67f06"));
        }
        else if (currentHeader.equals("Vid Station")) {
            headerView.imageHeader.setImageResource(R.drawable.tab_vidstation_white);
            headerView.llHeaderMain.setBackgroundColor(Color.parseColor("#da4744"));
        }

        return convertView;
    }

    /**
     * Holder for a result row's text and divider views, cached in the row view's tag.
     */
    private class ChildView {
        private TextView textViewSearch;

        private View viewSearch;
    }

    /**
     * Holder for a section header's title, background container and icon.
     */
    private class HeaderView {
        private TextView tvHeader;

        private LinearLayout llHeaderMain;

        private ImageView imageHeader;
    }
}
