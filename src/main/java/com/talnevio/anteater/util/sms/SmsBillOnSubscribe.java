package com.talnevio.anteater.util.sms;

import android.database.ContentObserver;

import com.talnevio.anteater.MyApplication;
import com.talnevio.anteater.model.SmsBillFormatModel;
import com.talnevio.anteater.util.SmsHolder;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * Emits the inbox bills once on subscribe, then reloads the full list and emits it again on every
 * inbox change.
 */
public class SmsBillOnSubscribe implements Observable.OnSubscribe<List<SmsBillFormatModel>> {
    @Override
    public void call(final Subscriber<? super List<SmsBillFormatModel>> subscriber) {
        final SmsBillParser parser = new SmsBillParser();
        // The first emission runs on the subscribing thread.
        subscriber.onNext(parser.loadBills(MyApplication.getInstance()));
        MyApplication.getInstance().getContentResolver().registerContentObserver(
                SmsHolder.SMS_INBOX_URI,
                true,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        super.onChange(selfChange);
                        if (parser != null) {
                            subscriber.onNext(parser.loadBills(MyApplication.getInstance()));
                        }
                    }
                });
    }
}
