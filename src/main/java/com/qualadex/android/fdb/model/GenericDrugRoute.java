package com.qualadex.android.fdb.model;

import io.realm.RealmObject;

/**
 * Generic Drug Route - A route of administration of a generic drug.
 */
public class GenericDrugRoute extends RealmObject {
    public long id;
}
