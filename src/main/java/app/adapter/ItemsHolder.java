/*
 * Holds a list of mediation configurations passed to its constructor, keeping that same list
 * reference in a final field.
 */
package app.adapter;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationConfiguration;

import java.util.List;

public class ItemsHolder{

    private final List items;

    public ItemsHolder(Context context, List<MediationConfiguration> item_list, Bundle sis, AdSize configData){

        items = item_list;

    }
}
