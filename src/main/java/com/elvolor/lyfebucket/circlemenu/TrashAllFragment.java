/*
 * Shows every item of TrashActivity.arrayListTrash in a grid, and swaps to the llCenterLayout
 * panel when the list is empty. The TrashLazy adapter wraps the shared list itself, so the
 * selection flags set here sit on the same item objects that the filtered tabs show. Once the view
 * exists, other code can rebuild this grid by sending what 0 to the static handlerAll.
 */
package com.elvolor.lyfebucket.circlemenu;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.elvolor.lyfebucket.R;

public class TrashAllFragment extends Fragment {


	GridView listViewNewsFeed;
	private LinearLayout llCenterLayout;

	public static TrashLazy lazyAll;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.trash_main, container, false);


		listViewNewsFeed = (GridView) rootView.findViewById(R.id.listViewNewsFeed);
		llCenterLayout = (LinearLayout) rootView.findViewById(R.id.llCenterLayout);

		
		handlerAll = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {

				// message 0 reloads the whole trash list
				if (msg.what == 0) {

					lazyAll = new TrashLazy(TrashActivity.activity, TrashActivity.arrayListTrash);
					listViewNewsFeed.setAdapter(lazyAll);

					setVisible(TrashActivity.arrayListTrash.size());
				}


				return false;
			}
		});

		// The adapter is attached only for a non-empty list, but visibility is set for any
		// non-null one, so an empty list shows the center panel instead of the grid.
		if(TrashActivity.arrayListTrash!=null && TrashActivity.arrayListTrash.size()>0){
			lazyAll  = new TrashLazy(TrashActivity.activity, TrashActivity.arrayListTrash);
			listViewNewsFeed.setAdapter(lazyAll);
		}

		if(TrashActivity.arrayListTrash!=null){

			setVisible(TrashActivity.arrayListTrash.size());
		}

		
		listViewNewsFeed.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				lazyAll.changeSelection(view,position);
				
			}
		});


		// Refreshes the lyfelet tab from the same list; it returns at once if that tab has no view
		// yet.
		TrashLyfeletFragment.setMyAdapter();


		return rootView;

	}


	/**
	 * A size of 3 shows the grid and hides the panel; a size of 0 does the reverse.
	 */
	private void setVisible(int size) {

		if (size > 0) {

			listViewNewsFeed.setVisibility(View.VISIBLE);
			llCenterLayout.setVisibility(View.GONE);
		} else {

			listViewNewsFeed.setVisibility(View.GONE);
			llCenterLayout.setVisibility(View.VISIBLE);
		}
	}


	static Handler handlerAll ;
}
