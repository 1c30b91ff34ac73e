/*
 * Turns a RecommendList of RelationRecord entries into ListView rows. Each row shows the record's
 * content, how long ago it was registered, the author's colored name with age, and the relation
 * text, using a recycled ViewHolder. getView decides per row whether a menu button appears and
 * which popup items it offers. showPopupMenu stores the tapped row in lastPosition so the shared
 * menu listener can read it back through getLastPosition. setListViewHeightBasedOnChildren sets a
 * list's height to the sum of its measured rows.
 */
package app.recommend;

import app.relation.RecommendList;
import app.relation.RelationRecord;
import app.model.CurrentUser;
import app.model.User;
import app.resume.ResumeInfo;
import app.util.AppUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.privafen.app.R;

public class RecommendAdapter extends BaseAdapter {

    private final Context context;
    private final PopupMenu.OnMenuItemClickListener menuItemClickListener;
    /**
     * Starts at -1, meaning no row has been tapped; each tap overwrites it before the menu's
     * listener can run.
     */
    private int lastPosition = -1;
    private RecommendList recommends;

    public RecommendAdapter(Context context, RecommendList recommends,
                            PopupMenu.OnMenuItemClickListener menuItemClickListener) {
        this.context = context;
        this.recommends = recommends;
        this.menuItemClickListener = menuItemClickListener;
        // Swapping a null list for an empty one lets getCount return 0 instead of throwing.
        ensureRecommendList();
    }

    private void ensureRecommendList() {
        if (recommends == null) {
            recommends = new RecommendList();
        }
    }

    /**
     * lastPosition is stored even for -1, so a -1 call clears it and shows nothing. The context
     * must be an Activity, because the menu inflater is taken through a cast.
     */
    private void showPopupMenu(final int position, View v, boolean isByRegUser, boolean isByAdmin) {
        this.lastPosition = position;
        if (position == -1) {
            return;
        }

        PopupMenu popupMenu = new PopupMenu(this.context, v);
        ((Activity) this.context).getMenuInflater().inflate(R.menu.menu_recommend, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(this.menuItemClickListener);
        popupMenu.show();

        // regUser == this || admin
        popupMenu.getMenu().findItem(R.id.menu_recommend_modify).setVisible(isByRegUser);
        popupMenu.getMenu().findItem(R.id.menu_recommend_delete).setVisible(isByAdmin);
    }

    @Override
    public int getCount() {
        return this.recommends.size();
    }

    @Override
    public Object getItem(int position) {
        return this.recommends.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index is the id, so an id follows the position rather than a particular record.
        return position;
    }

    public int getLastPosition() {
        return this.lastPosition;
    }

    public RecommendList getRecommendArrayList() {
        return this.recommends;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder vh;
        // A fresh row gets a ViewHolder that attaches itself as the tag, which is how recycled
        // rows hand it back.
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.item_recommend, null, false);
            vh = new ViewHolder(view);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        final RelationRecord record = (RelationRecord) this.getItem(position);
        // The author gets modify and delete, an admin or the record's target gets delete only, and
        // anyone else gets no button. The listener is set again on every bind because a recycled
        // view still holds the previous row's position.
        if (record.userid.equals(CurrentUser.getInstance().userid)) {    // 메뉴 설정
            vh.menuButton.setVisibility(View.VISIBLE);
            vh.menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupMenu(position, v, true, true);
                }
            });
        } else {
            if (CurrentUser.getInstance().isAdmin || record.targetid.equals(CurrentUser.getInstance().userid)) {
                vh.menuButton.setVisibility(View.VISIBLE);
                vh.menuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopupMenu(position, v, false, true);
                    }
                });
            } else {
                vh.menuButton.setVisibility(View.GONE);
            }
        }

        vh.contentText.setText(record.content);
        vh.regDateText.setText(AppUtils.getDiffTime(AppUtils.getDateFromDateTime(record.regDate)));

        // 성별 설정하여 나이 출력
        String profile = "";
        // -1 marks an unknown age. The default company color is replaced only for a ResumeInfo
        // whose sex is "M" or "F".
        int age = -1;
        String color = AppUtils.getColorString(context.getResources().getColor(R.color.name_company_color));
        if (null != record.user) {
            if (record.user.userInfo instanceof ResumeInfo) {
                ResumeInfo resumeInfo = (ResumeInfo) record.user.userInfo;
                if (resumeInfo.sex.equals("M")) {
                    color = AppUtils.getColorString(context.getResources().getColor(R.color.name_male_color));
                } else if (resumeInfo.sex.equals("F")) {
                    color = AppUtils.getColorString(context.getResources().getColor(R.color.name_female_color));
                }
                age = AppUtils.toggleAgeBirthYear(resumeInfo.birthYear);
            }
            // escape the name so it is shown as text, not parsed as markup
            profile = TextUtils.htmlEncode(String.valueOf(record.user.userInfo.name));
        }
        // A name like A&B becomes A&amp;B inside a bold font span, and an age of 30 then adds "
        // 30세". With no user the span is empty.
        profile = "<font color=\"" + color + "\"><b>" + profile + "</b></font>";
        if (age > 0) {
            profile += " " + age + "세";
        }
        vh.profileText.setText(Html.fromHtml(profile));

        vh.relationText.setText(record.relation);    // 친구관계 설정

        // Tapping anywhere on the row opens the author's profile, passing record.user as it is.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                User.openUserActivity((Activity) context, record.user, -1, Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        });

        return view;
    }

    // 자동으로 ListView 높이 설정
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // The spec uses the list's current width, so the list should already be laid out. A height
        // spec of 0 is UNSPECIFIED, which lets each row take its natural height.
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int totalHeight = 0;
        for (int i = 0; i < this.getCount(); i++) {
            // Passing null forces a newly inflated and fully bound row for every index.
            View listItem = this.getView(i, null, listView);
            listItem.measure(width, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Three rows of 100px with a 2px divider give 300 + 2 × 2 = 304.
        params.height = totalHeight + (listView.getDividerHeight() * (this.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Caches the five view lookups so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView contentText;
        ImageButton menuButton;
        TextView regDateText;
        TextView profileText;
        TextView relationText;

        public ViewHolder(View view) {
            this.contentText = (TextView) view.findViewById(R.id.content_tv);
            this.menuButton = (ImageButton) view.findViewById(R.id.menu_ib);
            this.regDateText = (TextView) view.findViewById(R.id.reg_date_tv);
            this.profileText = (TextView) view.findViewById(R.id.profile_tv);
            this.relationText = (TextView) view.findViewById(R.id.relation_tv);
            view.setTag(this);
        }
    }
}
