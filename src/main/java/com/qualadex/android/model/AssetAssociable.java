package com.qualadex.android.model;

/**
 * An asset that can be the B side of an asset association (the asset tray).
 */
public interface AssetAssociable {
    int getAssetId();

    String getAssetAssociationAssetAContext();

    String getAssetAssociationButtonText();

    void setAssetAssociationButtonText(String assetAssociationButtonText);

    int getAssetAssociationOrder();

    void setAssetAssociationOrder(int order);
}
