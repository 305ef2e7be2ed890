package de.mirorix.bundles;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Erzeugt SetObjekte aus einem Parcel.
 * 
 */
final class SetDefinitionCreator implements Parcelable.Creator<SetDefinition> {

    /**
     * Erzeugt ein SetObjekt aus einem Parcel.
     *
     * @param source Parcel
     * @return Setobjekt
     */
    @Override
    public SetDefinition createFromParcel(Parcel source) {
        // The parcel constructor consumes the parcel, so it must read fields in the same order
        // SetDefinition writes them.
        return new SetDefinition(source);
    }

    /**
     * Erzeuge ein Setobjektarray.
     * 
     * @param size Elementanzahl
     * @return Setobjektarray
     */
    @Override
    public SetDefinition[] newArray(int size) {
        return new SetDefinition[size];
    }
}
