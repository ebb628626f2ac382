/*
 * Bundles public references to layout, text, edit and image views so callers can hold them
 * together. It has no methods, and every field is null until assigned.
 */
package com.elvolor.lyfebucket.pojo;

import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvolor.albumview.SquareImageView;

public class ViewHolder {
	public LinearLayout llNoteCaption,linearLayoutFile,linearLayoutRecordAudio,linearLayoutAudio;
	public LinearLayout layoutGridView,llVideoCaption;
	public FrameLayout frameLayoutVideo,frameLayoutImage;
	public EditText editTextBottom;
	public TextView 	noteCaption,textViewVideo,textViewFile,textViewAudio,textViewAudioRecord,textVideoCaption, timestamp;
	/**
	 * Both image views are typed as SquareImageView from another package.
	 */
	public SquareImageView imageViewVideoThumb;
	public LinearLayout llImageCaption;
	public TextView textImageCaption;
	public SquareImageView imageView;
}
