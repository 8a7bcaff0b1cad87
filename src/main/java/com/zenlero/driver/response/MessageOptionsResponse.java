/*
 * Turns the "issue_types" array of a JSON reply into a list of MessageOption entries, each holding
 * an id and a name, kept in the same order as the array.
 */
package com.zenlero.driver.response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageOptionsResponse {
    private final ArrayList<MessageOption> messageOptionArray;

    /**
     * An entry without an id or name throws, and the whole parse fails rather than skipping that
     * entry.
     */
    public MessageOptionsResponse(JSONObject response) throws Exception {
        messageOptionArray = new ArrayList<MessageOption>();
        JSONArray optionsArray = response.getJSONArray("issue_types");
        for (int i = 0; i < optionsArray.length(); i++) {
            MessageOption messageOption = new MessageOption(optionsArray.getJSONObject(i));
            messageOptionArray.add(messageOption);
        }
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this response.
     */
    public ArrayList<MessageOption> getMessageOptionArray() {
        return messageOptionArray;
    }

    public class MessageOption {
        private String id;
        private String name;

        public MessageOption(JSONObject jsonObject) throws Exception {
            this.id = jsonObject.getString("id");
            this.name = jsonObject.getString("name");
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
