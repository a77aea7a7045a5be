/*
 * Displays the user's bomb count and a fixed five-row list of how many bombs each action earns.
 * The count passed to the constructor is formatted right away in initViews, while the per-row
 * amounts arrive later from GameVideoFacade.getBombsAndExperienceRules. onCreate runs initViews
 * before loadBombsRules so the adapter exists when the callback fills it. Until a rules response
 * with a non-null bomb entry arrives, the progress bar stays and the adapter's rows bind nothing.
 */
package com.norbelor.game.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norbelor.game.R;
import com.norbelor.game.data.GameVideoException;
import com.norbelor.game.data.GameVideoFacade;
import com.norbelor.game.data.entity.BombsAndExperienceRulesModel;
import com.norbelor.game.data.listener.DataRequestListener;

import java.text.DecimalFormat;

public class MyBombsDialog extends Dialog {
    private RecyclerView bombsList;
    private TextView bombsCountView;
    private ProgressBar progressBar;
    private BombsAdapter bombsAdapter;
    private Context context;

    /**
     * Bomb total shown in the header; set once from the constructor and never refreshed here.
     */
    private int bombs;

    public MyBombsDialog(@NonNull Context context, int bombs) {
        super(context, R.style.TransparentBackgroundDialog);
        this.context = context;
        this.bombs = bombs;
    }

    private void initViews() {
        bombsCountView = (TextView) findViewById(R.id.tv_bombs);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        bombsList = (RecyclerView) findViewById(R.id.recycler_bombs);
        // The pattern ',##0' groups thousands and drops decimals, e.g. 12345 becomes 12,345 with
        // the default locale's separator.
        DecimalFormat format = new DecimalFormat(",##0");
        bombsCountView.setText(format.format(bombs));
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        bombsList.setLayoutManager(layoutManager);
        bombsAdapter = new BombsAdapter();
        bombsList.setAdapter(bombsAdapter);

    }

    private void loadBombsRules() {
        GameVideoFacade.shareInstance().getBombsAndExperienceRules(new DataRequestListener.DataListener() {
            @Override
            public void beginRequest() {
            }

            @Override
            public void success(Object response) {
                onRulesLoaded((BombsAndExperienceRulesModel) response);
            }

            // Failure is ignored, which leaves the progress bar visible and the list rows unbound.
            @Override
            public void failed(GameVideoException e) {

            }

            public void onRulesLoaded(BombsAndExperienceRulesModel response) {
                // Both checks guard against a missing payload; only then is the spinner swapped
                // for the list and the adapter given its data.
                if (response != null && response.getBomb() != null) {
                    progressBar.setVisibility(View.GONE);
                    bombsList.setVisibility(View.VISIBLE);
                    bombsAdapter.setBomb(response.getBomb());
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_my_bombs);
        initViews();
        loadBombsRules();
        super.onCreate(savedInstanceState);
    }

    private class BombsHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView titleView;
        private TextView numView;

        private BombsHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            numView = (TextView) itemView.findViewById(R.id.tv_num);
        }

    }

    /**
     * Adapter whose row count is fixed at five, with each position mapped to one BombBean field;
     * it holds no list, only the single bean set by setBomb.
     */
    private class BombsAdapter extends RecyclerView.Adapter {

        private BombsAndExperienceRulesModel.BombBean bomb;

        public BombsAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public BombsHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_get_bombs, parent, false);
            return new BombsHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((BombsHolder) holder, position);
        }

        public void setBomb(BombsAndExperienceRulesModel.BombBean bomb) {
            this.bomb = bomb;
            // Rebinds all five rows, since every row reads from the same bean.
            notifyDataSetChanged();
        }

        public void bindHolder(BombsHolder holder, int position) {
            // With no bean yet, a holder keeps whatever text it already had.
            if (bomb != null) {
                // Position picks label and field: 0 register, 1 p0m, 2 p10m, 3 p30m, 4 p60m; the
                // value gets a '+' and a tab in front, e.g. row 2 shows '+\t20' when p10m is 20.
                if (position == 0) {
                    holder.titleView.setText(context.getString(R.string.rules_bombs_new_user));
                    holder.numView.setText("+\t" + bomb.getRegister());
                } else if (position == 1) {
                    holder.titleView.setText(context.getString(R.string.rules_bombs_daily_login));
                    holder.numView.setText("+\t" + bomb.getP0m());
                } else if (position == 2) {
                    holder.titleView.setText(context.getString(R.string.rules_bombs_10_min));
                    holder.numView.setText("+\t" + bomb.getP10m());
                } else if (position == 3) {
                    holder.titleView.setText(context.getString(R.string.rules_bombs_30_min));
                    holder.numView.setText("+\t" + bomb.getP30m());
                } else if (position == 4) {
                    holder.titleView.setText(context.getString(R.string.rules_bombs_60_min));
                    holder.numView.setText("+\t" + bomb.getP60m());
                }
            }
        }

        @Override
        public int getItemCount() {
            // Must stay in step with the five branches in bindHolder; a larger count would leave
            // extra rows unbound.
            return 5;
        }

    }
}
