/*
 * Builds the rows of a bet option list, each showing the option text, its count and odds, and a
 * bet button. The caller sets quizStatus, betOptionId and teamId along with the option list before
 * refreshing. Those values decide the button's label, background and whether it is clickable.
 * Tapping the button posts a PrepareBetEvent on the default EventBus, flagged as an addition when
 * the row is the option already chosen for that team.
 */
package com.selnedor.tv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnedor.tv.event.PrepareBetEvent;
import com.selnedor.tv.model.BetOptionModel;
import com.selnedor.tv.utils.EnumUtils;
import com.norvatix.app.R;

import de.greenrobot.event.EventBus;

import java.util.List;

public class BetOptionAdapter extends BaseAdapter {

    private Context mContext;
    private List<BetOptionModel> betOptions;

    /**
     * Stays -1 until the caller sets a status.
     */
    private int quizStatus = -1;
    private int teamId = 0;
    /**
     * -1 means no option has been chosen in this list; any other value marks the chosen option,
     * together with teamId.
     */
    private int betOptionId = -1;

    public void setQuizStatus(int quizStatus) {
        this.quizStatus = quizStatus;
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    public void setBetOptionId(int betOptionId) {
        this.betOptionId = betOptionId;
    }

    public void setBetOptions(List<BetOptionModel> betOptions) {
        this.betOptions = betOptions;
    }

    public BetOptionAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return betOptions != null ? betOptions.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return betOptions.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        final BetOptionModel betOption = betOptions.get(i);

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.page_bet_option_listview_item, null);
            holder = new ViewHolder();
            holder.tvBetOption = (TextView) convertView.findViewById(R.id.tvBetOption);
            holder.tvBetCount = (TextView) convertView.findViewById(R.id.tvBetCount);
            holder.tvOdds = (TextView) convertView.findViewById(R.id.tvOdds);
            holder.tvBet = (TextView) convertView.findViewById(R.id.tvBet);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // bound on every call so a recycled row posts its current option
        holder.tvBet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isAdded is true only when a choice exists and this row matches both the chosen
                // option id and the team id; e.g. with betOptionId 7 and teamId 2, a row with
                // option 7 and team 2 posts true, and every other row posts false.
                boolean isAdded = betOptionId != -1
                        && betOptionId == betOption.getOptionId()
                        && teamId == betOption.getTeamId();
                EventBus.getDefault().post(new PrepareBetEvent(isAdded, betOption));
            }
        });

        holder.tvBetOption.setText(betOption.getContent());
        // Concatenation turns the number into text, so the CharSequence overload of setText is
        // used rather than the one that takes a resource id.
        holder.tvBetCount.setText(betOption.getCount() + "");
        holder.tvOdds.setText(betOption.getOdds() + "");

        // In READY with nothing chosen, every row gets a clickable yellow bet button. In READY
        // with a choice, only the chosen row gets a clickable blue add button. Under any other
        // status the chosen row keeps a gray, unclickable add label. All remaining rows are gray
        // and unclickable, including unchosen rows after a choice has been made in READY.
        if (quizStatus == EnumUtils.QuizStatus.READY.getKey() && betOptionId == -1) {
            holder.tvBet.setText("押注");
            holder.tvBet.setBackgroundResource(R.drawable.bg_corner_yellow);
            holder.tvBet.setClickable(true);
        }
        else if (quizStatus == EnumUtils.QuizStatus.READY.getKey() && betOptionId == betOption.getOptionId() && teamId == betOption.getTeamId()) {
            holder.tvBet.setText("追加");
            holder.tvBet.setBackgroundResource(R.drawable.bg_corner_blue);
            holder.tvBet.setClickable(true);
        }
        else if (quizStatus != EnumUtils.QuizStatus.READY.getKey() && betOptionId  == betOption.getOptionId() && teamId == betOption.getTeamId()) {
            holder.tvBet.setText("追加");
            holder.tvBet.setBackgroundResource(R.drawable.bg_corner_light_gray);
            // Binding the click listener above makes the view clickable, so this call must come
            // after it for the button to stay disabled.
            holder.tvBet.setClickable(false);
        }
        else {
            holder.tvBet.setText("押注");
            holder.tvBet.setBackgroundResource(R.drawable.bg_corner_light_gray);
            holder.tvBet.setClickable(false);
        }

        return convertView;
    }

    /**
     * Caches the four views of an inflated row, so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView tvBetOption;
        TextView tvBetCount;
        TextView tvOdds;
        TextView tvBet;
    }
}
