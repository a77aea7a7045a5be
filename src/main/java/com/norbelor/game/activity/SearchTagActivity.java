/*
 * Lets the user search tags and tick up to five of them, returning the ticked list on leaving.
 * Selected tags come in through the facade extra "tags" in onCreate, are toggled by taps on rows
 * in SearchTagsAdapter, and go back under "checkedTags" with RESULT_OK from onBackPressed. With no
 * input the list shows ten default tags. While typing it shows the results of a debounced search.
 * An explicit search from the keyboard action or the retry button also shows results, and only
 * that search drives the progress, empty and error panel.
 */
package com.norbelor.game.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norbelor.game.R;
import com.norbelor.game.activity.base.BaseActivity;
import com.norbelor.game.data.GameVideoException;
import com.norbelor.game.data.GameVideoFacade;
import com.norbelor.game.data.entity.TagModel;
import com.norbelor.game.data.listener.DataRequestListener;

import java.util.ArrayList;
import java.util.List;

public class SearchTagActivity extends BaseActivity {

    private EditText searchEdit;

    private RecyclerView tagList;
    private SearchTagsAdapter adapter;
    private ProgressBar progressBar;
    private TextView errorTip;
    private Button retryButton;
    private LinearLayout emptyOrErrorLayout;

    /**
     * Shared by the adapter's binding and click handling and by onBackPressed; the click handler
     * caps it at five entries.
     */
    private List<TagModel> selectedTags = new ArrayList<>();

    private void hideKeyboard(View v) {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * showLoadingState is true for explicit searches from the keyboard action or retry button,
     * which show progress, empty and error states. Typing searches pass false, hide the panel and
     * fail silently.
     */
    private void searchTags(final String keyWord, final boolean showLoadingState) {
        GameVideoFacade.shareInstance().searchTags(keyWord, new DataRequestListener.ListDataListener<TagModel>() {
            @Override
            public void beginRequest() {
                Log.e("upload", "load tags data start");
                if (showLoadingState) {
                    hideKeyboard(tagList);
                    emptyOrErrorLayout.setVisibility(View.VISIBLE);
                    errorTip.setVisibility(View.GONE);
                    retryButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    // For typing searches the panel is hidden up front, so an empty result just
                    // leaves an empty list.
                    emptyOrErrorLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void failed(GameVideoException e) {
                Log.e("upload", "load tags data failed:" + e.getMessage());
                if (showLoadingState) {
                    emptyOrErrorLayout.setVisibility(View.VISIBLE);
                    errorTip.setVisibility(View.VISIBLE);
                    errorTip.setText(R.string.network_error);
                    retryButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void success(ArrayList<TagModel> data) {
                Log.e("upload", "load tags data success:" + data.size());
                if (showLoadingState) {
                    if (data.size() == 0) {
                        emptyOrErrorLayout.setVisibility(View.VISIBLE);
                        errorTip.setVisibility(View.VISIBLE);
                        errorTip.setText(R.string.load_empty);
                        retryButton.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    } else {
                        emptyOrErrorLayout.setVisibility(View.GONE);
                    }
                }
                // The list is replaced in both modes, including with an empty result.
                adapter.setTags(data);
            }
        });
    }

    /**
     * Holds the time of the last text change, set in afterTextChanged. onTextChanged runs before
     * it, so the comparison there measures the gap to the previous edit.
     */
    private Long lastInputTime = 0L;

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.e("jdoe", "System.currentTimeMillis():" + System.currentTimeMillis());
            Log.e("jdoe", "time:" + String.valueOf(lastInputTime));
            Log.e("jdoe", "--:" + (System.currentTimeMillis() - lastInputTime));
            // Searches only when at least two characters are present and more than 500 ms have
            // passed since the previous edit. For example, typing "a" and then "b" 300 ms later
            // gives no search, while a 600 ms pause does. Clearing the field reloads the defaults,
            // and a single character does nothing.
            if (s.length() >= 2 && (System.currentTimeMillis() - lastInputTime > 500)) {
                searchTags(s.toString(), false);
            } else if (s.length() == 0) {
                loadDefaultTags();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            lastInputTime = System.currentTimeMillis();
        }
    };

    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchTags(searchEdit.getText().toString(), true);
            }
            // Returning false leaves the default editor action handling in place after the search
            // starts.
            return false;
        }
    };

    private void initViews() {
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        searchEdit = (EditText) findViewById(R.id.et_tag);

        searchEdit.addTextChangedListener(textWatcher);
        searchEdit.setOnEditorActionListener(editorActionListener);

        tagList = (RecyclerView) findViewById(R.id.recycler_tags);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        tagList.setLayoutManager(layoutManager);
        adapter = new SearchTagsAdapter();
        tagList.setAdapter(adapter);
        // Hides the keyboard on any touch of the list and returns false, so scrolling and row
        // clicks still go through.
        tagList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(tagList);
                return false;
            }
        });

        emptyOrErrorLayout = (LinearLayout) findViewById(R.id.layout_empty_or_error);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        errorTip = (TextView) findViewById(R.id.tv_error_tip);
        retryButton = (Button) findViewById(R.id.btn_retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchTags(searchEdit.getText().toString(), true);
            }
        });
        // Fills the list before anything is typed.
        loadDefaultTags();
    }

    private void loadDefaultTags() {
        //  Without input, the first 10 tags are shown
        GameVideoFacade.shareInstance().searchAllTags(0, 10, new DataRequestListener.ListDataListener<TagModel>() {
            @Override
            public void beginRequest() {

            }

            // Errors are ignored here, so the list keeps whatever it showed before.
            @Override
            public void failed(GameVideoException e) {

            }

            @Override
            public void success(ArrayList<TagModel> data) {
                // Hides any empty or error panel left by an earlier explicit search.
                emptyOrErrorLayout.setVisibility(View.GONE);
                adapter.setTags(data);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The selection is handed back through the facade rather than the result Intent, under a
        // different key than the one it came in with.
        setResult(RESULT_OK);
        GameVideoFacade.shareInstance().putExtra("checkedTags", selectedTags);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_tag);

        setupWindow();

        // The list from the facade replaces the empty default only when that extra is present.
        if (getIntent() != null && GameVideoFacade.shareInstance().getExtra("tags") != null) {
            selectedTags = GameVideoFacade.shareInstance().getExtra("tags");
        }
        initViews();
    }

    /**
     * Holds the tags on screen and builds SearchTagsHolder rows; bindHolder is reached through
     * onBindViewHolder, which casts each holder.
     */
    private class SearchTagsAdapter extends RecyclerView.Adapter {
        private List<TagModel> tags = new ArrayList<>();

        @Override
        public int getItemCount() {
            return tags.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((SearchTagsHolder) holder, position);
        }

        public SearchTagsHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_tag, parent, false);
            return new SearchTagsHolder(view);
        }

        public void bindHolder(final SearchTagsHolder holder, int position) {
            // Rows read holder.getAdapterPosition() instead of the bound position, and the click
            // handler reads it again at click time, so a tap acts on the row's current item.
            holder.tagTitle.setText(tags.get(holder.getAdapterPosition()).realmGet$title());
            // contains and remove match tags through TagModel's equals.
            if (selectedTags.contains(tags.get(holder.getAdapterPosition()))) {
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkIcon.setVisibility(View.INVISIBLE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedTags.contains(tags.get(holder.getAdapterPosition()))) {
                        holder.checkIcon.setVisibility(View.INVISIBLE);
                        selectedTags.remove(tags.get(holder.getAdapterPosition()));
                    } else {
                        // At most five tags can be selected; a sixth tap shows a toast and changes
                        // nothing.
                        if (selectedTags.size() < 5) {
                            holder.checkIcon.setVisibility(View.VISIBLE);
                            selectedTags.add(tags.get(holder.getAdapterPosition()));
                        } else {
                            Toast.makeText(SearchTagActivity.this, getString(R.string.video_upload_tags_too_much), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }

        public void setTags(List<TagModel> tags) {
            // Replaces the list reference and redraws every row; selection state survives because
            // it lives in selectedTags.
            this.tags = tags;
            notifyDataSetChanged();
        }
    }

    private class SearchTagsHolder extends RecyclerView.ViewHolder {
        private TextView tagTitle;
        private ImageView checkIcon;
        /**
         * Holds the same view passed to the super constructor, hiding the itemView field inherited
         * from ViewHolder.
         */
        private View itemView;

        private SearchTagsHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            tagTitle = (TextView) itemView.findViewById(R.id.tv_tag);
            checkIcon = (ImageView) itemView.findViewById(R.id.img_check);
        }
    }
}
