/*
 * Turns the SMS inbox into an RxJava stream. Each subscription gets its own SmsBillParser and
 * emits one loadBills result at once. It then registers a ContentObserver on the inbox URI, and
 * each onChange emits another load. Because loadBills stores the newest message _id, later
 * emissions carry only messages newer than the previous load. The subscription hook unregisters
 * the observer.
 */
package com.talnevio.anteater.util.sms;

import android.database.ContentObserver;

import com.talnevio.anteater.MyApplication;
import com.talnevio.anteater.model.SmsBillFormatModel;
import com.talnevio.anteater.util.SmsHolder;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

/**
 * Emits the inbox bills once on subscribe, then reloads the full list and emits it again on every
 * inbox change, until unsubscribed.
 */
public class SmsBillOnSubscribe implements Observable.OnSubscribe<List<SmsBillFormatModel>> {
    @Override
    public void call(final Subscriber<? super List<SmsBillFormatModel>> subscriber) {
        final SmsBillParser parser = new SmsBillParser();
        subscriber.onNext(parser.loadBills(MyApplication.getInstance()));
        // With a null Handler, onChange runs on the thread that delivers the notification, so the
        // query and onNext happen there rather than on the subscribing thread.
        final ContentObserver observer = new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        super.onChange(selfChange);
                        if (parser != null) {
                            subscriber.onNext(parser.loadBills(MyApplication.getInstance()));
                        }
                    }
                };
        // true also reports changes to URIs below the inbox URI.
        MyApplication.getInstance().getContentResolver().registerContentObserver(
                SmsHolder.SMS_INBOX_URI,
                true,
                observer);
        // Unsubscribing stops the reloads.
        subscriber.add(Subscriptions.create(new Action0() {
            @Override
            public void call() {
                MyApplication.getInstance().getContentResolver().unregisterContentObserver(observer);
            }
        }));
    }
}
