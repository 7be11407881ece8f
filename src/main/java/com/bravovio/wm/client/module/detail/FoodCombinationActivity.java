/*
 * Lets the user build a set meal from server-supplied combination products and returns the chosen
 * products and their total price to the caller. On create, the screen reads the intent extras and
 * the menu, store and time from StoreMenuService, builds the views and listeners, and posts a
 * request for the combination with id pid. The response handler (parserData) first restores any
 * earlier selection carried in the "infoBean" extra. It then fills the type list, and picking a
 * type shows one product row whose checkbox adds that product to or removes it from selectProduct.
 * selectProduct is the one list shared with the product adapter, and the count limits
 * canSelectCount and mustSelectCount are checked against the sum of its selectCount values. The
 * confirm button checks the minimum and returns a JSON-encoded FoodInfoBean with RESULT_OK.
 */
package com.bravovio.wm.client.module.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.adapter.menudetail.FoodCombinationProductAdaprter;
import com.bravovio.wm.client.adapter.menudetail.FoodCombinationTypeAdapter;
import com.bravovio.wm.client.bean.detail.FoodInfoBean;
import com.bravovio.wm.client.bean.detail.RequirementItem;
import com.bravovio.wm.client.bean.detail.SubmitListRequirement;
import com.bravovio.wm.client.bean.detail.SubmitRequirementCell;
import com.bravovio.wm.client.bean.request.CombinationRequestBean;
import com.bravovio.wm.client.bean.result.CombinationResultData;
import com.bravovio.wm.client.bean.result.FoodListDataBean;
import com.bravovio.wm.client.constant.Main_ActionIds;
import com.bravovio.wm.client.constant.ServiceIds;
import com.bravovio.wm.client.net.util.HttpUtil;
import com.bravovio.wm.client.net.util.JsonUitls;
import com.bravovio.wm.client.util.GsonUtil;
import com.bravovio.wm.client.util.NumberFormatUtil;
import com.bravovio.wm.client.util.ReflectUtil;
import com.bravovio.wm.client.util.ToastUtil;
import com.bravovio.wm.client.view.CustomDialog;
import com.bravovio.wm.client.view.LoadingProgressDialog;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class FoodCombinationActivity extends AppCompatActivity implements FoodCombinationProductAdaprter.OnProductItemClickListener {

    public static final int REQUEST_COMBINATION = 0x381;

    private ImageView imageViewBack;
    private TextView textViewTitle;
    private TextView textViewDetermine;

    private RecyclerView recyclerViewCombinationType;
    private RecyclerView recylerViewCombinationProduct;

    private TextView textViewProductName;
    private TextView textViewProductPrice;

    private CheckBox checkBoxProudctIsSelect;
    private TextView textViewSoldOut;

    private LoadingProgressDialog mProgressDialog;

    // 传递过来的参数
    private int menuId;
    private int storeId;
    private String reserveTime;
    private int pid;
    private int typeId;
    private String photo;
    private int accuracy;
    /**
     * Earlier selection passed in as JSON, already collapsed to one entry per product uid by
     * editTempInfoBeanIntoUse; parserData copies its counts and requirements onto the fetched
     * products.
     */
    private FoodInfoBean tempFoodInfo;
    /**
     * This position and firstMenuPosition are only carried through and handed back in the result
     * bean.
     */
    private int curPositionOfSecondMenu;
    private int firstMenuPosition;
    private double mealFee;
    /**
     * -1 means no upper limit; every check first tests canSelectCount >= 0.
     */
    private int canSelectCount = -1;
    /**
     * -1 means no minimum; the confirm button only enforces it when it is >= 0.
     */
    private int mustSelectCount = -1;

    private FoodCombinationProductAdaprter productAdaprter;

    /**
     * Whole parsed response; its product list holds the same objects that selectProduct and
     * currentSelectProduct point to.
     */
    private CombinationResultData combinationResultData;

    /**
     * Product of the type currently checked in the type list, or null when none is checked; the
     * checkbox listener and onProductDeleteClick both act on it.
     */
    private CombinationResultData.CombinationData.CombinationProduct currentSelectProduct;

    /**
     * Passed by reference into the product adapter, so every add, remove or count change here must
     * be followed by notifyDataSetChanged for the list to redraw.
     */
    private List<CombinationResultData.CombinationData.CombinationProduct> selectProduct =
            new ArrayList<>();

    /**
     * When true, the single-product price is hidden and the adapter is told the same through its
     * constructor.
     */
    private boolean isFromFoodMatchActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout provides its own title bar (back button, title, right button), so the system
        // action bar is hidden.
        getSupportActionBar().hide();
        setContentView(R.layout.activity_food_combination);
        init();
    }

    /**
     * Order matters: initValue must run before initView because the product adapter is built with
     * accuracy and isFromFoodMatchActivity, and initView must run before the request because the
     * response handler uses mProgressDialog and productAdaprter.
     */
    private void init() {
        initValue();
        initView();
        initEvent();
        requestCombinationInfo();
    }

    private void initValue() {
        pid = getIntent().getIntExtra("pid", 0);
        // Defaults: accuracy 1 for price formatting, and both count limits -1 (no limit) when the
        // caller omits them.
        accuracy = getIntent().getIntExtra("accuracy", 1);
        typeId = getIntent().getIntExtra("typeId", 0);
        photo = getIntent().getStringExtra("photo");
        curPositionOfSecondMenu = getIntent().getIntExtra("curPositionOfSecondMenu", 0);
        firstMenuPosition = getIntent().getIntExtra("firstMenuPosition", 0);
        mealFee = getIntent().getDoubleExtra("mealFee", 0);
        String jsonStr = getIntent().getStringExtra("infoBean");
        if (jsonStr != null) {
            // The field must be assigned before the next call, because editTempInfoBeanIntoUse
            // reads tempFoodInfo rather than taking a parameter.
            tempFoodInfo = GsonUtil.getGson().fromJson(jsonStr, FoodInfoBean.class);
            tempFoodInfo = editTempInfoBeanIntoUse();
        }
        canSelectCount = getIntent().getIntExtra("canSelectCount", -1);
        mustSelectCount = getIntent().getIntExtra("mustSelectCount", -1);
        isFromFoodMatchActivity = getIntent().getBooleanExtra("isFromFoodMatchActivity", false);

        // from StoreMenuService
        menuId = StoreMenuService.instance.menuId;
        // Menu id, store id and reservation time come from shared StoreMenuService state rather
        // than the intent, and all three go into the CombinationRequestBean.
        storeId = StoreMenuService.instance.storeId;
        reserveTime = StoreMenuService.instance.selfTime;
    }

    private void initView() {
        imageViewBack = (ImageView) findViewById(R.id.btn_back);
        textViewTitle = (TextView) findViewById(R.id.tv_title);
        textViewDetermine = (TextView) findViewById(R.id.tv_rightBtn);
        textViewDetermine.setText(R.string.confirm);
        textViewDetermine.setVisibility(View.VISIBLE);
        // The title text is reused as the food name of the bean returned on confirm.
        textViewTitle.setText(getIntent().getStringExtra("foodName"));

        recyclerViewCombinationType = (RecyclerView) findViewById(R.id.recyclerViewCombinationType);
        recylerViewCombinationProduct = (RecyclerView) findViewById(R.id.recyclerViewCombinationProduct);
        recylerViewCombinationProduct.setLayoutManager(new LinearLayoutManager(this));
        productAdaprter = new FoodCombinationProductAdaprter(selectProduct, accuracy, this, isFromFoodMatchActivity);
        productAdaprter.setOnProductItemClickListener(this);
        recylerViewCombinationProduct.setAdapter(productAdaprter);

        textViewProductName = (TextView) findViewById(R.id.textViewProductName);
        textViewProductPrice = (TextView) findViewById(R.id.textViewProductPrice);
        checkBoxProudctIsSelect = (CheckBox) findViewById(R.id.checkBoxProductIsSelect);
        textViewSoldOut = (TextView) findViewById(R.id.textViewSoldOut);

        mProgressDialog = LoadingProgressDialog.createDialog(this, false);
    }

    /**
     * Collapses the earlier selection so each product uid appears once. Counts are summed,
     * requirement lists are concatenated, and the entry is marked selected. For example, entries
     * A(count 1), B(count 2), A(count 2) become A(count 3, with both A requirement lists) and
     * B(count 2). The first object seen for a uid is reused and changed in place. The new bean
     * keeps only the id of the original, and the method returns null when there is no earlier
     * selection.
     */
    private FoodInfoBean editTempInfoBeanIntoUse() {
        if (tempFoodInfo == null) return null;

        FoodInfoBean infoBean = new FoodInfoBean(tempFoodInfo.getId());
        infoBean.setCombinationProductList(new ArrayList<CombinationResultData.CombinationData.CombinationProduct>());
        if (tempFoodInfo.getCombinationProductList() != null) {
            for (CombinationResultData.CombinationData.CombinationProduct combinationProduct : tempFoodInfo.getCombinationProductList()) {
                boolean isAlreadyAdd = false;
                for (CombinationResultData.CombinationData.CombinationProduct compareProduct : infoBean.getCombinationProductList()) {
                    if (combinationProduct.getProduct().getUid() == compareProduct.getProduct().getUid()) {
                        compareProduct.setSelectCount(compareProduct.getSelectCount() + combinationProduct.getSelectCount());
                        compareProduct.getSelectRequirement().addAll(combinationProduct.getSelectRequirement());
                        compareProduct.setSelect(true); // 如果已是选择状态， 需要UI改变
                        isAlreadyAdd = true;
                    }
                }
                // A uid not seen yet keeps this object as its merged entry; later duplicates add
                // onto it in the loop above.
                if (!isAlreadyAdd) {
                    combinationProduct.setSelect(true);
                    infoBean.getCombinationProductList().add(combinationProduct);
                }
            }
        }

        return infoBean;
    }

    private void initEvent() {
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        textViewDetermine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 选择数量少于套餐最少选择数
                if (mustSelectCount >= 0 && getSelectProductTotalCount() < mustSelectCount) {
                    ToastUtil.showLT(FoodCombinationActivity.this, getString(R.string.total_select_count_less_than_must_select_count, mustSelectCount));
                    return;
                }

                Intent intent = new Intent();
                // The new bean carries the menu positions and pid back so the caller can place the
                // combination; count and price are totals over all selected products.
                FoodInfoBean foodInfoBean = new FoodInfoBean(curPositionOfSecondMenu, firstMenuPosition, pid);
                foodInfoBean.setCombinationId(pid);
                foodInfoBean.setCombination(true);
                foodInfoBean.setGroup(false);
                foodInfoBean.setTypeId(typeId);
                foodInfoBean.setCount(getSelectProductTotalCount());
                foodInfoBean.setPhotoPath(photo);
                foodInfoBean.setPrice(getSelectProductTotalPrice());
                foodInfoBean.setFoodName(textViewTitle.getText().toString());
                // A freshly built bean may have no product list, so one is created before it is
                // filled from selectProduct.
                if (foodInfoBean.getCombinationProductList() == null) {
                    foodInfoBean.setCombinationProductList(new ArrayList<CombinationResultData.CombinationData.CombinationProduct>());
                }
                foodInfoBean.getCombinationProductList().clear();
                foodInfoBean.getCombinationProductList().addAll(selectProduct);
                Bundle bundle = new Bundle();
                bundle.putInt("firstMenuPosition", firstMenuPosition);
                bundle.putDouble("mealFee", mealFee);
                // The bean travels as JSON built by GsonUtil, together with firstMenuPosition and
                // mealFee as plain extras.
                bundle.putString("foodInfoBean", GsonUtil.getGson().toJson(foodInfoBean));
                setResult(RESULT_OK, intent.putExtras(bundle));
                finish();
            }
        });

        // Unchecking a product that is in selectProduct removes it and resets its count and
        // requirements. Checking a product that is not in the list adds it with count 1 and one
        // requirement entry, provided the cap allows it and the product can be ordered.
        checkBoxProudctIsSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (currentSelectProduct == null) return;
                currentSelectProduct.setSelect(isChecked);
                if (selectProduct.contains(currentSelectProduct) && !isChecked) {
                    selectProduct.remove(currentSelectProduct);
                    currentSelectProduct.setSelectCount(0);
                    currentSelectProduct.setSelectRequirement(null);
                } else if (!selectProduct.contains(currentSelectProduct) && isChecked) {
                    // 商品达到上限
                    if (canSelectCount >= 0 && getSelectProductTotalCount() >= canSelectCount) {
                        ToastUtil.showLT(FoodCombinationActivity.this, R.string.reached_select_count_max);
                        // setChecked from inside this listener does not call it again
                        currentSelectProduct.setSelect(false);
                        buttonView.setChecked(false);
                        return;
                    }

                    // Orderable means inside service time, not sold out, and either no inventory
                    // tracking or a positive inventory number.
                    if (currentSelectProduct.getProduct().isInServiceTime()
                            && !currentSelectProduct.getProduct().isSoldOut()
                            && (!currentSelectProduct.getProduct().isHasInventory() || currentSelectProduct.getProduct().isHasInventory() && currentSelectProduct.getProduct().getInventoryNum() > 0)
                    ) {
                        if (currentSelectProduct.getSelectRequirement() == null) {
                            currentSelectProduct.setSelectRequirement(new ArrayList<SubmitListRequirement>());
                        }

                        if (!selectProduct.contains(currentSelectProduct)) {
                            selectProduct.add(currentSelectProduct);
                            currentSelectProduct.setSelectCount(1);
                            // selectRequirement holds one SubmitListRequirement per selected unit;
                            // entry 0 belongs to the first unit, and onProductAddClick fills entry
                            // count-1 for each later unit.
                            currentSelectProduct.getSelectRequirement().add(new SubmitListRequirement());

                            // 判断是否为必选以及选择了什么规格
                            SubmitListRequirement submitListRequirement = initNeedSelectRequirment(currentSelectProduct);
                            // Required specifications get their first item as the default, so a
                            // product added here already has a valid choice.
                            if (submitListRequirement != null && !submitListRequirement.propertys.isEmpty()) {
                                currentSelectProduct.getSelectRequirement().get(0).propertys.addAll(submitListRequirement.propertys);
                            }
                        }
                    }
                }
                productAdaprter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns null when the product has no requirement flag. Otherwise it returns a
     * SubmitListRequirement with one cell for each requirement that must be selected and has
     * items, and each cell holds that requirement's first item (index, name, price) as the
     * default. Optional requirements and empty item lists add nothing, so the result can be
     * non-null but empty, which both callers check for.
     */
    public SubmitListRequirement initNeedSelectRequirment(CombinationResultData.CombinationData.CombinationProduct combinationProduct) {
        SubmitListRequirement submitListRequirement = null;
        if (combinationProduct.getProduct().isRequirement()) {
            submitListRequirement = new SubmitListRequirement();
            for (FoodListDataBean.FoodListDatas.BigMenu.Product.Requirement requirement : combinationProduct.getProduct().getRequirements()) {
                if (requirement.isNeedSelected && !requirement.items.isEmpty()) {
                    RequirementItem requirementItem = new RequirementItem();
                    requirementItem.index = requirement.items.get(0).index;
                    requirementItem.name = requirement.items.get(0).name;
                    requirementItem.price = Double.valueOf(requirement.items.get(0).price);
                    SubmitRequirementCell submitRequirementCell = new SubmitRequirementCell();
                    submitRequirementCell.pid = requirement.uid;
                    submitRequirementCell.type = requirement.type;
                    submitRequirementCell.items.add(requirementItem);
                    submitListRequirement.propertys.add(submitRequirementCell);
                }
            }
        }
        return submitListRequirement;
    }

    private void requestCombinationInfo() {
        // The dialog is dismissed in the success handler and in both failure handlers.
        mProgressDialog.show();
        HttpUtil.post(this,
                JsonUitls.Parameters(ServiceIds.STORE_MENU_SERVICE, Main_ActionIds.COMBINATION_ACTION,
                        new CombinationRequestBean(pid, menuId, storeId, reserveTime)),
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        Log.e("CombinationData", "requestGroupDataFromNet:" + response.toString());

                        Gson gson = new Gson();
                        combinationResultData = gson.fromJson(response.toString(), CombinationResultData.class);
                        mProgressDialog.dismiss();
                        // A status other than 1, or a missing data block, shows the server message
                        // and closes the screen before anything is parsed.
                        if (combinationResultData.getStatus() != 1 || combinationResultData.getData() == null) {
                            ToastUtil.showST(FoodCombinationActivity.this, combinationResultData.getMsg());
                            finish();
                            return;
                        }
                        // Parsing runs before the sold-out check, so the lists are filled even
                        // when the dialog below appears on top of them.
                        parserData(combinationResultData);

                        // 判断获取的数据是否都为售完
                        if (isCombinationResultSoldOut(combinationResultData)) {
                            // The dialog's only button closes the screen, so a combination with
                            // nothing available cannot be built.
                            CustomDialog.OrangeButtonDialogBuilder.showOrangeDialog(FoodCombinationActivity.this,
                                    false, getString(R.string.combination_result_soldout),
                                    getString(R.string.confirm), null,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                        }
                                    },
                                    null);
                        }
                        super.onSuccess(statusCode, headers, response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        mProgressDialog.dismiss();
                        finish();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        super.onFailure(statusCode, headers, responseString, throwable);
                        mProgressDialog.dismiss();
                        finish();
                    }
                });
    }

    /**
     * Returns true only when every product is sold out; an empty product list also returns true.
     */
    private boolean isCombinationResultSoldOut(CombinationResultData data) {
        for (CombinationResultData.CombinationData.CombinationProduct product : data.getData().getProducts()) {
            if (!product.getProduct().isSoldOut()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Restores the earlier selection, then installs the type list. For each earlier entry, the
     * first fetched product with the same uid gets its select flag, count and requirement list
     * (the same list object, not a copy) and is added to selectProduct. Earlier entries whose uid
     * no longer appears in the response are dropped.
     */
    private void parserData(final CombinationResultData combinationResultData) {

        // 通过tempFoodInfo来对product表现实现设定值
        if (tempFoodInfo != null && tempFoodInfo.getCombinationProductList() != null) {
            for (CombinationResultData.CombinationData.CombinationProduct combinationProduct : tempFoodInfo.getCombinationProductList()) {
                for (CombinationResultData.CombinationData.CombinationProduct actualProduct : combinationResultData.getData().getProducts()) {
                    if (combinationProduct.getProduct().getUid() == actualProduct.getProduct().getUid()) {
                        actualProduct.setSelect(true);
                        actualProduct.setSelectCount(combinationProduct.getSelectCount());
                        actualProduct.setSelectRequirement(combinationProduct.getSelectRequirement());
                        selectProduct.add(actualProduct);
                        break;
                    }
                }
                productAdaprter.notifyDataSetChanged();
            }
        }

        recyclerViewCombinationType.setLayoutManager(new LinearLayoutManager(this));
        FoodCombinationTypeAdapter adapter = new FoodCombinationTypeAdapter(combinationResultData.getData().getTypes(), this);
        adapter.setListener(new FoodCombinationTypeAdapter.FoodCombinationTypeSelectListener() {
            @Override
            public void onFoodCombinationTypeSelect(boolean isChecked, String typeKey) {
                Log.e("点击事件", typeKey + isChecked);
                // Every product with the chosen type key is visited, and each one overwrites
                // currentSelectProduct and the row, so when several share a key the last one is
                // shown.
                if (isChecked) {
                    for (CombinationResultData.CombinationData.CombinationProduct product : combinationResultData.getData().getProducts()) {
                        if (product.getCombinationTypeKey().equals(typeKey)) {
                            currentSelectProduct = product;
                            textViewProductName.setText(ReflectUtil.ReflectToGetValue(product.getProduct(), "name"));
                            textViewProductName.setTextColor(getResources().getColor(R.color.black));

                            // 套餐搭配时， 单价不显示；可以搭配时才显示！
                            if (!isFromFoodMatchActivity) {
                                textViewProductPrice.setVisibility(View.VISIBLE);
                                textViewProductPrice.setText("$" + NumberFormatUtil.calculateFormAccuracy(accuracy, product.getProduct().getPrice()));
                            } else {
                                textViewProductPrice.setVisibility(View.GONE);
                            }
                            // currentSelectProduct is assigned above because setChecked can fire
                            // the checkbox listener, which reads that field.
                            checkBoxProudctIsSelect.setChecked(currentSelectProduct.isSelect());
                            // 是否在可点餐时间内
                            if (currentSelectProduct.getProduct().isInServiceTime()) {
                                // 是否售完
                                if (currentSelectProduct.getProduct().isSoldOut()) {
                                    checkBoxProudctIsSelect.setVisibility(View.GONE);
                                    textViewSoldOut.setVisibility(View.VISIBLE);
                                    textViewSoldOut.setText(R.string.sold_out_in_foot_match);
                                } else if (currentSelectProduct.getProduct().isHasInventory() && (!currentSelectProduct.getProduct().isHasInventory() || currentSelectProduct.getProduct().getInventoryNum() <= 0)) {
                                    // 判断是否售完以及库存数量
                                    checkBoxProudctIsSelect.setVisibility(View.GONE);
                                    textViewSoldOut.setVisibility(View.VISIBLE);
                                    textViewSoldOut.setText(R.string.sold_out_in_foot_match);
                                } else {
                                    checkBoxProudctIsSelect.setVisibility(View.VISIBLE);
                                    textViewSoldOut.setVisibility(View.GONE);
                                    // 商品达到上限且未添加当前商品，隐藏checkbox
                                    if (canSelectCount >= 0 && getSelectProductTotalCount() >= canSelectCount && product.getSelectCount() == 0) {
                                        checkBoxProudctIsSelect.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                checkBoxProudctIsSelect.setVisibility(View.GONE);
                                textViewSoldOut.setVisibility(View.VISIBLE);
                                textViewSoldOut.setText(R.string.notinselectefoodtime);
                            }
                        }
                    }
                } else {
                    // Unchecking a type clears currentSelectProduct so the checkbox listener and
                    // onProductDeleteClick ignore the row.
                    currentSelectProduct = null;
                    textViewProductName.setText(R.string.product);
                    textViewProductName.setTextColor(getResources().getColor((R.color.gray_99)));
                    textViewProductPrice.setVisibility(View.GONE);
                    checkBoxProudctIsSelect.setVisibility(View.GONE);
                }
            }
        });
        recyclerViewCombinationType.setAdapter(adapter);
    }

    /**
     * Sums selectCount over selectProduct, so a product chosen three times counts 3 toward both
     * limits.
     */
    private int getSelectProductTotalCount() {
        int count = 0;
        for (CombinationResultData.CombinationData.CombinationProduct combinationProduct : selectProduct) {
            count += combinationProduct.getSelectCount();
        }
        return count;
    }

    /**
     * Adds unit price times count for each selected product, plus every per-unit requirement total
     * when the product has the requirement flag. Example: count 2 at 3.5 with requirement totals
     * 0.5 and 0 gives 7.5.
     */
    private double getSelectProductTotalPrice() {
        double totalPrice = 0;
        for (CombinationResultData.CombinationData.CombinationProduct combinationProduct : selectProduct) {
            totalPrice += combinationProduct.getSelectCount() * combinationProduct.getProduct().getPrice();
            if (combinationProduct.getProduct().isRequirement() && combinationProduct.getSelectRequirement() != null) {
                for (SubmitListRequirement submitListRequirement : combinationProduct.getSelectRequirement()) {
                    totalPrice += submitListRequirement.getTotalPrice();
                }
            }
        }
        Log.e("getSelectProductTotal", "" + totalPrice);
        return totalPrice;
    }

    @Override
    public void onProductAddClick(CombinationResultData.CombinationData.CombinationProduct product) {

        // 商品达到上限
        if (canSelectCount >= 0 && getSelectProductTotalCount() > canSelectCount) {
            product.setSelectCount(product.getSelectCount() - 1);
            product.getSelectRequirement().remove(product.getSelectRequirement().size() - 1);
            ToastUtil.showLT(this, R.string.reached_select_count_max);

            // 判断是否为必选以及选择了什么规格
        } else {
            // The count already includes the new unit, so index count-1 is that unit's requirement
            // entry, which receives the default required specifications.
            SubmitListRequirement submitListRequirement = initNeedSelectRequirment(product);
            if (submitListRequirement != null && !submitListRequirement.propertys.isEmpty()) {
                product.getSelectRequirement().get(product.getSelectCount() - 1).propertys.addAll(submitListRequirement.propertys);
            }
        }

    }

    @Override
    public void onProductDeleteClick(CombinationResultData.CombinationData.CombinationProduct product) {
        // Keeps the row's checkbox in step when the adapter changes the product that is on
        // display.
        if (product == currentSelectProduct) {
            checkBoxProudctIsSelect.setChecked(product.isSelect());
        }
        // A delete can drop the total below the cap, so the checkbox that the type listener hid at
        // the cap is shown again when the displayed product is orderable.
        if (currentSelectProduct != null && currentSelectProduct.getProduct().isInServiceTime()
                && !currentSelectProduct.getProduct().isSoldOut()
                && (!currentSelectProduct.getProduct().isHasInventory() || currentSelectProduct.getProduct().getInventoryNum() > 0)) {
            checkBoxProudctIsSelect.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onProductPSClick(CombinationResultData.CombinationData.CombinationProduct product) {
    }
}
