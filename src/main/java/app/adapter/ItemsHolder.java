package app.adapter;

import android.content.Context;
import android.os.Bundle;

import e3.f_2;

import java.util.List;

import q3.l_2;

/**
 * Keeps a reference to the given list without copying it.
 */
public class ItemsHolder{

    private final List items;

    public ItemsHolder(Context context, List<l_2> item_list, Bundle sis, f_2 configData){

        items = item_list;

    }
}
