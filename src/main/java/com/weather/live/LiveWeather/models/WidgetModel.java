/*
 * Mutable bean for a paged widget-list response. Status code, limit, page number and message are
 * all kept as strings, and widget_list holds one Widget_list entry per widget with its image,
 * package name, name and description, also as strings.
 */
package com.weather.live.LiveWeather.models;

import java.util.ArrayList;

public class WidgetModel {

    /**
     * Stored as text and never parsed here; any numeric comparison must convert it first.
     */
    private String status_code;

    private String limit;

    private String page_no;

    /**
     * Null until setWidget_list is called; the getter returns this same list object, so changes to
     * it show up in the model.
     */
    private ArrayList<Widget_list> widget_list;

    private String msg;

    public String getStatus_code() {
        return status_code;
    }

    public void setStatus_code(String status_code) {
        this.status_code = status_code;
    }

    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public String getPage_no() {
        return page_no;
    }

    public void setPage_no(String page_no) {
        this.page_no = page_no;
    }

    public ArrayList<Widget_list> getWidget_list() {
        return widget_list;
    }

    public void setWidget_list(ArrayList<Widget_list> widget_list) {
        this.widget_list = widget_list;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        // ArrayList.toString calls each element's toString, so the nested Widget_list entries are
        // printed too; a list that was never set prints as null.
        return "ClassPojo [status_code = " + status_code + ", limit = " + limit + ", page_no = " + page_no + ", widget_list = " + widget_list + ", msg = " + msg + "]";
    }

    /**
     * Declared as a non-static inner class, so every entry needs an enclosing WidgetModel instance
     * and is created as outer.new Widget_list().
     */
    public class Widget_list {
        private String widget_image;

        private String package_name;

        private String widget_name;

        private String widget_description;

        public String getWidget_image() {
            return widget_image;
        }

        public void setWidget_image(String widget_image) {
            this.widget_image = widget_image;
        }

        public String getPackage_name() {
            return package_name;
        }

        public void setPackage_name(String package_name) {
            this.package_name = package_name;
        }

        public String getWidget_name() {
            return widget_name;
        }

        public void setWidget_name(String widget_name) {
            this.widget_name = widget_name;
        }

        public String getWidget_description() {
            return widget_description;
        }

        public void setWidget_description(String widget_description) {
            this.widget_description = widget_description;
        }

        @Override
        public String toString() {
            return "ClassPojo [widget_image = " + widget_image + ", package_name = " + package_name + ", widget_name = " + widget_name + ", widget_description = " + widget_description + "]";
        }

    }
}
