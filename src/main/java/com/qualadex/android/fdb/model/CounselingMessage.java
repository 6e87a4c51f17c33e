/*
 * Saves counseling messages to Realm: downloadAndSaveModel takes the list FdbUtils.downloadModel
 * returns for this class and writes it into the given Realm.
 */
package com.qualadex.android.fdb.model;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.annotation.Api;
import com.qualadex.android.fdb.FdbUtils;
import com.qualadex.android.fdb.RealmModelDownloader;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.util.List;

@Api(path = "counseling_messages")
public class CounselingMessage extends RealmObject implements RealmModelDownloader {
    @PrimaryKey
    public long id;
    public String patient_text;
    public String professional_text;
    /**
     * Realm ignores this field, so copyToRealm never stores priority.
     */
    @Ignore
    public int priority;

    @Override
    public void downloadAndSaveModel(@NonNull Context context, @NonNull Realm realm) {
        List<CounselingMessage> data = FdbUtils.downloadModel(context, CounselingMessage.class);
        // All copies commit together; if copyToRealm throws, for example on an id already stored,
        // none are kept.
        realm.executeTransaction(transactionRealm -> transactionRealm.copyToRealm(data));
    }
}
