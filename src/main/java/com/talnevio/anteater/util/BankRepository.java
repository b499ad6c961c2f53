/*
 * Holds the bank list in one shared SparseArray keyed by each bank's key. loadBankList fetches the
 * list from the bank.list service through VolleyHelper and fills the array, and getBankByKey then
 * reads from it. Until a load has succeeded, lookups find nothing.
 */
package com.talnevio.anteater.util;

import android.util.SparseArray;

import com.talnevio.anteater.activity.WelcomeActivity;
import com.talnevio.anteater.model.BankJsonModel;
import com.talnevio.anteater.model.BankModel;
import com.talnevio.anteater.util.callback.ObjectResponseListener;

import rx.Observable;
import rx.Subscriber;

/**
 * 银行列表: loaded once at start, then looked up by bank key.
 */
public class BankRepository {

    private static final BankRepository INSTANCE = new BankRepository();

    private final SparseArray<BankModel> banks = new SparseArray<>();

    public static BankRepository getInstance() {
        return INSTANCE;
    }

    /**
     * Returns null for a key that was never loaded, which includes every key before loadBankList
     * has delivered.
     */
    public BankModel getBankByKey(int key) {
        return banks.get(key);
    }

    /**
     * Emits the bank list once, or null when it could not be loaded.
     */
    public Observable<BankJsonModel> loadBankList(final WelcomeActivity activity) {
        // The request is sent only when the Observable is subscribed, and it is sent again for
        // each new subscriber.
        return Observable.create(new Observable.OnSubscribe<BankJsonModel>() {
            @Override
            public void call(final Subscriber<? super BankJsonModel> subscriber) {
                VolleyHelper.get(activity.tag, BankJsonModel.class, ApiRequestParams.getApiHost(),
                        ApiRequestParams.getInstance().getBankListParams(), new ObjectResponseListener<BankJsonModel>() {
                            @Override
                            public void onSuccess(BankJsonModel result) {
                                // Banks are stored before onNext, so a subscriber can already look
                                // them up when it receives the result. A repeated key replaces the
                                // earlier bank.
                                if (result.data != null) {
                                    for (BankModel bank : result.data) {
                                        banks.put(bank.key, bank);
                                    }
                                }
                                subscriber.onNext(result);
                                subscriber.onCompleted();
                            }

                            @Override
                            public void onError(BankJsonModel result) {
                                // A failure still emits one null item followed by completion, so
                                // subscribers see null instead of an error event.
                                subscriber.onNext(null);
                                subscriber.onCompleted();
                            }
                        });
            }
        });
    }
}
