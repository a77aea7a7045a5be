/*
 * Fills a group of AnomalyTextview items from an array of strings, and exactly one of them is
 * shown as active. Each view is mapped to its position in the array, so a click or setTagIndex can
 * turn the view into an index. That index goes to the listener, and then the highlight of every
 * tag is updated.
 */
package com.norbelor.game.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.norbelor.game.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagsLayout extends AnomalyTextViewGrounp{
	private Context context;

	private OnTagClickListener tagClickListener;

	private List<AnomalyTextview> tagViews;

	private String[] tagTexts;

	/**
	 * This maps each inflated tag view to its array index and is rebuilt on every call to setTags.
	 */
	private Map<View, Integer> viewIndexMap = new HashMap<View, Integer>();
	
	public TagsLayout(Context context) {
		super(context);
		init(context, null);
	}

	public TagsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		this.context = context;

		tagViews = new ArrayList<AnomalyTextview>();
	}

	private void selectTagView(View v) {
		// v must be one of the views created by setTags. Any other view has no entry, and unboxing
		// the missing value throws.
		int index = viewIndexMap.get(v);

		// The listener runs before the highlight changes, so while it runs the previously selected
		// tag still looks active.
		if (tagClickListener != null)
			tagClickListener.onTagClick(index);

		for (int i = 0; i < tagViews.size(); i++) {
			AnomalyTextview anomalyTextview = tagViews.get(i);

			if (i == index)
				anomalyTextview.setActive();
			else
				anomalyTextview.setDimmed();
		}
	}

	/**
	 * Replaces any earlier tags; index 0 starts selected.
	 */
	public void setTags(String[] tagTexts) {
		this.tagTexts = tagTexts;
		removeAllViews();
		tagViews.clear();
		viewIndexMap.clear();

		for (int i = 0; i < tagTexts.length; i++) {
			String tagText = tagTexts[i];

			AnomalyTextview atv = (AnomalyTextview) LayoutInflater.from(context)
					.inflate(R.layout.item_tags_layout, this, false);
			atv.setText(tagText);
			atv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectTagView(v);
				}
			});

			// The first tag is highlighted without calling the listener.
			if (i == 0)
				atv.setActive();
			else
				atv.setDimmed();

			tagViews.add(atv);

			viewIndexMap.put(atv, i);

			addView(atv);
		}
	}

	public void setOnTagClickListener(OnTagClickListener tagClickListener) {
		this.tagClickListener = tagClickListener;
	}

	/**
	 * Behaves like a click on that tag, so the listener is called too. An index outside the
	 * current tags throws.
	 */
	public void setTagIndex(int index) {
		AnomalyTextview view = tagViews.get(index);
		selectTagView(view);
	}

	public interface OnTagClickListener {
		void onTagClick(int index);
	}
}
