/*
 * Holds two parallel collections, a list of event names and a JSON array of events, where position
 * i in one matches position i in the other.
 */
package com.dradaria.da.sdk;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class EventBuffer {
    public ArrayList<String> names;
    public JSONArray events;

    public EventBuffer() {
    }

    public EventBuffer(ArrayList<String> names, JSONArray events) {
        this.names = names;
        this.events = events;
    }

    /**
     * Removes the first name equal to event and the event at the same index, then rebuilds the
     * array without it. For example, removing b from names [a, b, c] drops index 1 and keeps
     * events 0 and 2. With no match, both collections stay unchanged.
     */
    public void removeEvent(String event) {
        int subIndex = -1;
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).equals(event)) {
                subIndex = i;
                break;
            }
        }
        if (subIndex != -1) {
            names.remove(subIndex);
            ArrayList<Object> tempList = new ArrayList<Object>();
            try {
                for (int i = 0; i < events.length(); i++) {
                    if (subIndex != i)
                        tempList.add(events.get(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            events = new JSONArray(tempList);
        }
    }
}
