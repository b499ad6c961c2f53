/*
 * Fetches a city list from the API, lets the user narrow it by typing Chinese text or pinyin
 * letters, and returns the tapped city to the caller as the "city" extra with RESULT_OK. On a
 * successful load each city is tagged with pinyin letters and sorted. The whole list is kept in
 * allCities and copied into cityList, which the adapter displays. Every search or reset rewrites
 * cityList in place and notifies the adapter. Two text listeners share that list: a TextWatcher
 * restores everything when the box empties, and an Rx chain filters for any non-empty text. The
 * side bar scrolls to the first city under a letter.
 */
package com.talnevio.anteater.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jakewharton.rxbinding.widget.RxTextView;
import com.talnevio.anteater.R;
import com.talnevio.anteater.adapter.CityAdapter;
import com.talnevio.anteater.model.CityJsonModel;
import com.talnevio.anteater.model.CityModel;
import com.talnevio.anteater.util.ApiRequestParams;
import com.talnevio.anteater.util.CityComparator;
import com.talnevio.anteater.util.VolleyHelper;
import com.talnevio.anteater.util.callback.ObjectResponseListener;
import com.talnevio.anteater.view.LoadingDialog;
import com.trello.rxlifecycle.ActivityEvent;
import com.util.shortlistview.PinyinUtil;
import com.util.shortlistview.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 城市选择
 */
public class ChooseCityActivity extends BaseTitleBarActivity{

    private EditText searchEdit;
    private ListView listView;
    private TextView letterHint;
    private SideBar sideBar;
    private CityAdapter adapter;

    private PinyinUtil pinyinUtil;
    private CityComparator cityComparator;

    /**
     * Backing list held by the adapter, so it is cleared and refilled in place rather than
     * replaced, or the adapter would keep showing the old list.
     */
    private ArrayList<CityModel> cityList;//搜索结果
    /**
     * Null until the load succeeds; the search then treats it as having no cities.
     */
    private ArrayList<CityModel> allCities;//全部城市
    private LoadingDialog loadingDialog;
    /**
     * Passed unchanged to whichever request builder loadCities picks.
     */
    private String cityType;
    /**
     * Only tested for null: any value, even an empty string, switches loadCities to the
     * report-cities request.
     */
    private String reportCities;

    @Override
    public void initTitle() {
        setTitleText("城市选择");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        cityType = getIntent().getStringExtra("cityType");
        reportCities = getIntent().getStringExtra("reportcities");
        pinyinUtil = PinyinUtil.getInstance();
        cityComparator = new CityComparator();
        // Created up front so the adapter built after loading and both search listeners share this
        // one instance.
        cityList = new ArrayList<>();

    }

    @Override
    public void onListItemClicked(AdapterView<?> parent, View view, int position, long id) {
        super.onListItemClicked(parent, view, position, id);
        final Intent intent = new Intent();
        // Position indexes the adapter's current, possibly filtered, cityList, so the city
        // returned is the one the user saw.
        intent.putExtra("city", adapter.getItem(position));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void initViews() {
        super.initViews();
        searchEdit = findView(R.id.et_choosecity_search);
        listView = findView(R.id.lv_choosecity);
        sideBar = findViewById(R.id.sidrbar_choosecity);
        letterHint = findViewById(R.id.tv_choosecity);
    }



    /**
     * 为数据项目填充首字字母（用于浮动字母展示）
     *
     * @return 填充后的数据
     */
    private List<CityModel> fillSortLetters(List<CityModel> list) {
        for (int i = 0; i < list.size(); i++) {
            CityModel cityModel = list.get(i);
            // 汉字转换成拼音
            String pinyin = pinyinUtil.toPinyin(cityModel.text, true);
            String allPinyin = pinyinUtil.toPinyin(cityModel.text, false);

            String sortString = pinyin.toUpperCase();
            String allLetters = allPinyin.toUpperCase();
            // 正则表达式，判断拼音是否全为英文字母
            if (sortString.matches("[A-Z]+")) {
                cityModel.sortLetters = sortString;
                cityModel.allLetters = allLetters;
            } else {
                cityModel.sortLetters = "#";
                cityModel.allLetters = "#";
            }
        }
        return list;
    }


    /**
     * Created once and reused on later loads; it cannot be cancelled by touch or back, so it stays
     * up until a response handler dismisses it.
     */
    private LoadingDialog showLoading(){
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this).setContent(getString(R.string.common_pls_wait));
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
        return loadingDialog;
    }

    private void loadCities(){
        showLoading();
        TreeMap<String,String> paramsMap;
        // A null reportCities builds the calc-dict parameters; anything else builds the
        // report-cities ones.
        if(reportCities ==null)
            paramsMap = getApiClient().buildCalcDict(cityType);
        else
            paramsMap = getApiClient().buildReportCities(cityType);

        VolleyHelper.get(tag,CityJsonModel.class,ApiRequestParams.getApiHost(),paramsMap
                ,new ObjectResponseListener<CityJsonModel>() {
                    @Override
                    public void onSuccess(CityJsonModel result) {
                        handleSuccess(result);
                    }

                    @Override
                    public void onError(CityJsonModel result) {
                        handleError(result);
                    }

                    public void handleSuccess(final CityJsonModel result){
                        if(loadingDialog!=null)
                            loadingDialog.dismiss();
                        // Letters are filled before sorting and before allCities is published,
                        // because the search reads allLetters and sortLetters of every city.
                        fillSortLetters(result.data);
                        Collections.sort(result.data, cityComparator);
                        allCities = result.data;
                        cityList.addAll(allCities);
                        // The adapter exists only after a successful load; until then adapter is
                        // null, which the other listeners check for.
                        adapter = new CityAdapter(cityList,R.layout.item_choosecity);
                        listView.setAdapter(adapter);
                    }

                    // On failure only the dialog closes; the list stays empty and the adapter
                    // stays null.
                    public void handleError(CityJsonModel result){
                        if(loadingDialog!=null)
                            loadingDialog.dismiss();
                    }
                });
    }


    @Override
    protected void initListeners() {
        super.initListeners();
        sideBar.setTextView(letterHint);

        // The request starts here, so the list fills in once the response arrives.
        loadCities();

        listView.setOnItemClickListener(this);

        /**
         * Restore the full city list when the search box is cleared.
         */
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A non-null adapter means a load succeeded, so allCities is set before it is
                // copied back.
                if (s.length() == 0 && adapter != null) {
                    cityList.clear();
                    cityList.addAll(allCities);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        /**
         * Create reactive filter by returning observable from RxTextView Obserable
         */
        RxTextView.textChanges(searchEdit)
                .subscribeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<CharSequence, Boolean>() {
                    @Override
                    public Boolean call(CharSequence charSequence) {
                        // Empty text is left to the TextWatcher above, which restores the full
                        // list.
                        return charSequence.length()>0;
                    }
                })
                .switchMap(new Func1<CharSequence, Observable<List<CityModel>>>() {
                    @Override
                    public Observable<List<CityModel>> call(final CharSequence query) {

                        return Observable.create(new Observable.OnSubscribe<List<CityModel>>() {
                            @Override
                            public void call(Subscriber<? super List<CityModel>> subscriber) {
                                List<CityModel> matches = new ArrayList<CityModel>();
                                if (allCities != null) {
                                    for (CityModel model : allCities){
                                        //根据输入的关键字，过滤城市列表
                                        if (model.text.contains(query) || model.allLetters.equals(query.toString().toUpperCase())) {
                                            matches.add(model);
                                        } else if (model.sortLetters.contains(query.toString().toUpperCase())) {
                                            matches.add(model);
                                        }
                                    }
                                }

                                //subscriber的onNext方法将数据源传递给第一个map开始进行处理，返回的是过滤后的数据源
                                subscriber.onNext(matches);
                                subscriber.onCompleted();
                            }
                        });
                    }
                }).map(new Func1<List<CityModel>, ArrayList<CityModel>>() {
            @Override
            public ArrayList<CityModel> call(List<CityModel> cityModels) {
                // The list built above is an ArrayList, so this cast holds.
                return (ArrayList<CityModel>) cityModels;
            }
        }).subscribeOn(Schedulers.io())
                .compose(this.<ArrayList<CityModel>>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<CityModel>>() {
                    @Override
                    public void call(ArrayList<CityModel> cities) {
                        // Refills the shared backing list; a city list that has not loaded yet
                        // gets an empty result here.
                        cityList.clear();
                        cityList.addAll(cities);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });


        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Nothing is listed until the cities have loaded.
                if (adapter == null) {
                    return;
                }
                // 该字母首次出现的位置
                int position = adapter.getPositionForLetter(s.charAt(0));
                // -1 means no city starts with that letter, so the list is not scrolled.
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views looked up in initViews come from this layout.
        setContentView(R.layout.activity_choosecity);
    }
}
