/*
 * Keeps a row's layout, ViewPager and CircleIndicator, found by id in the constructor. Each is
 * reachable through two getter names that read one field: getViewPager, getPageIndicator and
 * getNavigationView match getPager, getIndicator and getLayout.
 */
package app.ui.holder.item;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import me.relex.circleindicator.CircleIndicator;
import com.hrm.android.market.R;

public class SendRateViewHolder extends RecyclerView.ViewHolder {
    private RelativeLayout layout;
    private ViewPager pager;
    private CircleIndicator indicator;

    public SendRateViewHolder(View itemView) {
        super(itemView);
        // The image view goes to an overridable hook while the constructor runs, so a subclass
        // override sees its own fields still uninitialized.
        onImageFound(itemView.findViewById(R.id.img));
        setPager(itemView.findViewById(R.id.sendRatePager));
        setLayout(itemView.findViewById(R.id.sendRateLayout));
        // A missing id leaves this field null, and both getters for it then return null.
        setIndicator(itemView.findViewById(R.id.sendRateIndicator));
    }


    // The looked-up view is not kept.
    public void onImageFound(AppCompatImageView findViewById) {

    }

    public void setPager(ViewPager pager) {
        this.pager = pager;
    }

    public RelativeLayout getLayout() {
        return layout;
    }

    public ViewPager getPager() {
        return pager;
    }

    public void setLayout(RelativeLayout layout) {
        this.layout = layout;
    }

    public CircleIndicator getIndicator() {
        return indicator;
    }

    public void setIndicator(CircleIndicator indicator) {
        this.indicator = indicator;
    }

    public ViewPager getViewPager() {
        return pager;
    }

    public CircleIndicator getPageIndicator() {
        return indicator;
    }

    public RelativeLayout getNavigationView() {
        return layout;
    }
}
