/*
 * Lets the user edit the attribute choices for each unit of a product in a full-screen popup, one
 * ViewPager page per unit, with arrows, a 1-based page label, dot indicators, delete, confirm and
 * cancel. A show overload fills the working list with copies of the given selections, pads it with
 * blank entries up to the count, and takes a second copied snapshot for cancel. Confirm, cancel,
 * deleting the last unit and any other dismissal each hand the working list itself to the callback
 * as msg.obj. The lists are refilled in place and never replaced, so the instances given to the
 * adapter at construction stay the ones edited here.
 */
package com.bravovio.wm.client.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.adapter.menudetail.AttributePagersAdapter;
import com.bravovio.wm.client.bean.detail.FoodInfoBean;
import com.bravovio.wm.client.bean.detail.SubmitListRequirement;
import com.bravovio.wm.client.bean.detail.SubmitProductCell;
import com.bravovio.wm.client.bean.result.FoodListDataBean;

import java.util.ArrayList;
import java.util.List;

public class AttributesPopWindow {

    private Context context;
    private TextView tvName;
    private ImageView ivDelete;
    private ImageView ivPre;
    private ImageView ivNext;
    private TextView tvCurPage;
    private ViewPager mViewPager;
    private AttributePagersAdapter mViewPagerAdapter;
    private LinearLayout llPoint;
    private TextView tvSure;
    private TextView tvCancle;
    /**
     * Index of the page shown, 0-based; the arrows and onPageSelected keep it in step with the
     * ViewPager, and delete uses it as the index into both selection lists.
     */
    private int curPosition;
    private PopupWindow popupWindow;
    /**
     * Attribute definitions of the current product, cleared and refilled by each show call.
     */
    private List<FoodListDataBean.FoodListDatas.BigMenu.Product.Requirement> requirements = new ArrayList<>();
    /**
     * Working selections, one entry per unit; this same list object is sent to the callback.
     */
    private List<SubmitListRequirement> submitListRequirements = new ArrayList<>();
    /**
     * Snapshot used by cancel; delete removes the same index here, so a deleted unit is not
     * brought back by cancel.
     */
    private List<SubmitListRequirement> submitListRequirementsCopy = new ArrayList<>();
    /**
     * Only one of infoBean and submitProductCell is set by a show call; delete lowers the count on
     * whichever is non-null.
     */
    private FoodInfoBean infoBean;
    private SubmitProductCell submitProductCell;
    private Handler.Callback callback;
    /** Whether confirm, cancel or deleting the last unit has reported this showing. */
    private boolean reported;

    public AttributesPopWindow(Context context, final Handler.Callback callback) {
        this.context = context;
        this.callback = callback;
        // Inflated with a null root, so the popup's own MATCH_PARENT size below decides the layout
        // size.
        View view = LayoutInflater.from(context).inflate(R.layout.pop_attributes, null);

        tvName = (TextView) view.findViewById(R.id.attributes_product_name);

        ivDelete = (ImageView) view.findViewById(R.id.attributes_product_delete);
        ivPre = (ImageView) view.findViewById(R.id.attributes_product_pre);
        ivNext = (ImageView) view.findViewById(R.id.attributes_product_next);

        tvCurPage = (TextView) view.findViewById(R.id.attributes_product_page);

        mViewPager = (ViewPager) view.findViewById(R.id.attributes_viewpager);
        // The adapter receives the field list instances, which show and delete change in place
        // before calling notifyDataSetChanged.
        mViewPagerAdapter = new AttributePagersAdapter(context, requirements, submitListRequirements);
        llPoint = (LinearLayout) view.findViewById(R.id.attributes_viewpager_ll_point);
        mViewPager.setAdapter(mViewPagerAdapter);

        tvSure = (TextView) view.findViewById(R.id.attributes_sure);
        tvCancle = (TextView) view.findViewById(R.id.attributes_cancle);

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        initPopViewListener();
        // A tap outside dismisses without a result: it is reported as a cancel.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Confirm, cancel and delete-last set reported before dismissing, so only other
                // dismissals reach this click, which restores the snapshot and reports it.
                if (!reported) tvCancle.performClick();
            }
        });
    }

    private void initPopViewListener() {
        ivPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the first page; the label is 1-based, so curPosition 2 shows "3".
                if (curPosition > 0) {
                    curPosition--;
                    tvCurPage.setText(curPosition + 1 + "");
                    mViewPager.setCurrentItem(curPosition);
                    setPointView();
                }
            }
        });
        ivNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the last unit; with one unit this arrow does nothing.
                if (curPosition < submitListRequirements.size() - 1) {
                    curPosition++;
                    tvCurPage.setText(curPosition + 1 + "");
                    mViewPager.setCurrentItem(curPosition);
                    setPointView();
                }
            }
        });
        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With several units the current one is removed from both lists at the same index
                // and the count drops by one; for example 3 units on page 1 become 2, the label
                // stays "1" and the next unit moves into that slot.
                if (submitListRequirements.size() > 1) {
                    submitListRequirements.remove(curPosition);
                    submitListRequirementsCopy.remove(curPosition);
                    if(infoBean != null) {
                        infoBean.setCount(infoBean.getCount() - 1);
                    }
                    if(submitProductCell != null) {
                        submitProductCell.num -= 1;
                    }
                    tvCurPage.setText(curPosition + 1 + "");
                    mViewPagerAdapter.notifyDataSetChanged();
                } else {
                    // Removing the last unit empties the list; reported is set before dismiss so
                    // the dismiss listener does not also report a cancel, and the callback then
                    // gets the empty list.
                    if(infoBean != null) {
                        infoBean.setCount(infoBean.getCount() - 1);
                    }
                    if(submitProductCell != null) {
                        submitProductCell.num -= 1;
                    }
                    submitListRequirements.remove(curPosition);
                    submitListRequirementsCopy.remove(curPosition);
                    reported = true;
                    popupWindow.dismiss();

                    Message msg = new Message();
                    msg.obj = submitListRequirements;
                    callback.handleMessage(msg);
                }
                // Runs after both branches, so with one unit or none left the dot row is hidden.
                setPointView();
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before dismiss so the dismiss listener does not turn this confirm into a
                // cancel.
                reported = true;
                popupWindow.dismiss();
                Message msg = new Message();
                msg.obj = submitListRequirements;
                callback.handleMessage(msg);
            }
        });
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page edits are thrown away by refilling the working list from the snapshot
                // before reporting it.
                reported = true;
                submitListRequirements.clear();
                submitListRequirements.addAll(submitListRequirementsCopy);

                Message msg = new Message();
                msg.obj = submitListRequirements;
                callback.handleMessage(msg);

                popupWindow.dismiss();
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageSelected(int position) {
                // setCurrentItem from the arrow handlers also fires this listener; by then
                // curPosition already matches, so the update is not repeated, while a swipe takes
                // this branch and scrolls the new page to the top when the adapter returns its
                // view.
                if(curPosition != position) {
                    curPosition = position;
                    tvCurPage.setText(curPosition + 1 + "");
                    mViewPager.setCurrentItem(position);
                    setPointView();
                    if(mViewPagerAdapter.getCurrentView(position) != null)
                    mViewPagerAdapter.getCurrentView(position).scrollViewToTop();
                }
            }
        });
    }

    /**
     * Rebuilds the dot row on each call: one ImageView per unit, the one at curPosition using the
     * selected drawable; one LayoutParams with a 12-pixel left margin is shared by all dots, and
     * the row is hidden for one unit or none.
     */
    private void setPointView() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = 12;
        if (submitListRequirements.size() > 1) {
            llPoint.setVisibility(View.VISIBLE);
            llPoint.removeAllViews();
            for (int i=0; i<submitListRequirements.size(); i++) {
                ImageView point = new ImageView(context);
                point.setLayoutParams(lp);
                if (i == curPosition) {
                    point.setImageResource(R.drawable.point_selected);
                } else {
                    point.setImageResource(R.drawable.point_un_selected);
                }
                llPoint.addView(point);
            }
        } else {
            llPoint.setVisibility(View.GONE);
        }
    }

    /**
     * Opens on the first page.
     */
    public void show(View parent, List<FoodListDataBean.FoodListDatas.BigMenu.Product.Requirement> requirements, String title, int count, List<SubmitListRequirement> checkRequirements, boolean isAdded, FoodInfoBean foodInfoBean) {
        show(parent, requirements, title, count, checkRequirements, isAdded, foodInfoBean, 0);
    }

    public void show(View parent, List<FoodListDataBean.FoodListDatas.BigMenu.Product.Requirement> requirements, String title, int count, List<SubmitListRequirement> checkRequirements, boolean isAdded, FoodInfoBean foodInfoBean, int position) {
        // Targets FoodInfoBean for delete counting and opens on the given page, which the caller
        // keeps within the unit count.
        infoBean = foodInfoBean;
        submitProductCell = null;
        this.requirements.clear();
        this.requirements.addAll(requirements);
        tvName.setText(title);
        if (isAdded) {
            ivDelete.setVisibility(View.VISIBLE);
        } else {
            ivDelete.setVisibility(View.GONE);
        }
        submitListRequirements.clear();
        // For example count 3 with one saved selection gives that selection's copy plus two blank
        // entries; when more selections than count are passed, the working list stays empty.
        if (checkRequirements.size() <= count) {
            int difference = count - checkRequirements.size();
            for (SubmitListRequirement requirement : checkRequirements) {
                submitListRequirements.add(requirement.copy());
            }
            for (int i = 0; i < difference; i++) {
                submitListRequirements.add(new SubmitListRequirement());
            }
        }
        // The snapshot gets its own copies rather than the working entries, so edits on the pages
        // do not reach it.
        submitListRequirementsCopy.clear();
        for (SubmitListRequirement requirement : submitListRequirements) {
            submitListRequirementsCopy.add(requirement.copy());
        }
        // A background drawable lets outside touches dismiss the popup, which reports a cancel.
        reported = false;
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        // The adapter is told about the refilled list before the page is set, so the pager knows
        // the new page count.
        mViewPagerAdapter.notifyDataSetChanged();
        curPosition = position;
        tvCurPage.setText(curPosition + 1 + "");
        mViewPager.setCurrentItem(curPosition);
        tvCurPage.setText(curPosition + 1 + "");
        setPointView();
    }

    /**
     * Same steps as the FoodInfoBean overload, but delete lowers submitProductCell.num and the
     * popup always opens on the first page.
     */
    public void show(View parent, List<FoodListDataBean.FoodListDatas.BigMenu.Product.Requirement> requirements, String title, int count, List<SubmitListRequirement> checkRequirements, boolean isAdded, SubmitProductCell submitProductCell) {
        this.submitProductCell = submitProductCell;
        infoBean = null;
        this.requirements.clear();
        this.requirements.addAll(requirements);
        tvName.setText(title);
        if (isAdded) {
            ivDelete.setVisibility(View.VISIBLE);
        } else {
            ivDelete.setVisibility(View.GONE);
        }
        submitListRequirements.clear();
        if (checkRequirements.size() <= count) {
            int difference = count - checkRequirements.size();
            for (SubmitListRequirement requirement : checkRequirements) {
                submitListRequirements.add(requirement.copy());
            }
            for (int i = 0; i < difference; i++) {
                submitListRequirements.add(new SubmitListRequirement());
            }
        }
        submitListRequirementsCopy.clear();
        for (SubmitListRequirement requirement : submitListRequirements) {
            submitListRequirementsCopy.add(requirement.copy());
        }
        reported = false;
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        mViewPagerAdapter.notifyDataSetChanged();
        curPosition = 0;
        tvCurPage.setText(curPosition + 1 + "");
        mViewPager.setCurrentItem(curPosition);
        tvCurPage.setText(curPosition + 1 + "");
        setPointView();
    }
}
