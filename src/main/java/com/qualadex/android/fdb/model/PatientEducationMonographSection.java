package com.qualadex.android.fdb.model;

import io.realm.RealmObject;

/**
 * A section of a patient education monograph.
 */
public class PatientEducationMonographSection extends RealmObject {
    public long id;
}
