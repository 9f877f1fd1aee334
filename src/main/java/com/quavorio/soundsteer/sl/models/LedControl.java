/*
 * Wraps a nested reply model that Gson fills from the keys result, brightness, auto_brightness and
 * switch; the outer class itself holds no fields. Here brightness is a String, while
 * LedControlResponse reads it as an Integer. The nested class is not static, so each instance
 * belongs to an enclosing LedControl object.
 */
package com.quavorio.soundsteer.sl.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LedControl {


    /**
     * Non-static, so outside LedControl it is created as outer.new Example(), which ties it to a
     * LedControl instance.
     */
    public class Example {

        @SerializedName("result")
        @Expose
        private String result;
        @SerializedName("brightness")
        @Expose
        private String brightness;
        /**
         * Primitive int, so a missing auto_brightness key leaves it at 0.
         */
        @SerializedName("auto_brightness")
        @Expose
        private int autoBrightness;
        /**
         * Switch is a reserved word in Java, so the field carries a leading underscore and the
         * annotation keeps the JSON key as switch.
         */
        @SerializedName("switch")
        @Expose
        private int _switch;

        /**
         * 
         * @return
         *     The result
         */
        public String getResult() {
            return result;
        }

        /**
         * 
         * @param result
         *     The result
         */
        public void setResult(String result) {
            this.result = result;
        }

        /**
         * 
         * @return
         *     The brightness
         */
        public String getBrightness() {
            return brightness;
        }

        /**
         * 
         * @param brightness
         *     The brightness
         */
        public void setBrightness(String brightness) {
            this.brightness = brightness;
        }

        /**
         * 
         * @return
         *     The autoBrightness
         */
        public int getAutoBrightness() {
            return autoBrightness;
        }

        /**
         * 
         * @param autoBrightness
         *     The auto_brightness
         */
        public void setAutoBrightness(int autoBrightness) {
            this.autoBrightness = autoBrightness;
        }

        /**
         * 
         * @return
         *     The _switch
         */
        public int getSwitch() {
            return _switch;
        }

        /**
         * 
         * @param _switch
         *     The switch
         */
        public void setSwitch(int _switch) {
            this._switch = _switch;
        }

    }
}
