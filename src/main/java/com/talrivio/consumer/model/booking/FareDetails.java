/*
 * Shapes a fare reply for Gson: a status, an error code and description, a logout flag, and
 * response_data holding three lists of Fares rows split into per-km, fixed and package fares. No
 * field is annotated, so Gson matches each JSON key to the field name exactly as written,
 * underscores included. BookingImpl and FareDetailsHelper both build it with gson.fromJson and
 * hand it to listeners unchanged.
 */
package com.talrivio.consumer.model.booking;

import java.util.ArrayList;

public class FareDetails {
    /**
     * Primitive, so a reply without a logout key reads as false.
     */
    private boolean logout;

    /**
     * Renaming any field here breaks its mapping, because the field name itself is the JSON key.
     */
    private String status = null;

    /**
     * error_code and error_desc are kept as strings and left null when the reply omits them.
     */
    private String error_code = null;

    private String error_desc = null;

    /**
     * Null whenever the reply has no response_data object, so check it before reading any fare
     * list.
     */
    private ResponseData response_data = null;

    public boolean isLogout() {
        return logout;
    }

    public void setLogout(boolean logout) {
        this.logout = logout;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getError_desc() {
        return error_desc;
    }

    public void setError_desc(String error_desc) {
        this.error_desc = error_desc;
    }

    public ResponseData getResponse_data() {
        return response_data;
    }

    public void setResponse_data(ResponseData response_data) {
        this.response_data = response_data;
    }

    public String getError_code() {
        return error_code;
    }

    public void setError_code(String error_code) {
        this.error_code = error_code;
    }

    /**
     * Non-static inner class with no no-argument constructor, so Gson allocates it without running
     * these initializers. A list missing from the JSON comes back null, not empty; only instances
     * made with new get the empty lists.
     */
    public class ResponseData {
        /**
         * Gson reads the key perKmfares exactly as spelled, with the lowercase f.
         */
        private ArrayList<Fares> perKmfares = new ArrayList<FareDetails.Fares>();
        private ArrayList<Fares> fixedFares = new ArrayList<FareDetails.Fares>();
        private ArrayList<Fares> packageFares = new ArrayList<FareDetails.Fares>();

        /**
         * Returns the list object itself rather than a copy, so edits by a caller change what
         * every other holder of this response sees.
         */
        public ArrayList<Fares> getPerKmfares() {
            return perKmfares;
        }

        public void setPerKmfares(ArrayList<Fares> perKmfares) {
            this.perKmfares = perKmfares;
        }

        public ArrayList<Fares> getFixedFares() {
            return fixedFares;
        }

        public void setFixedFares(ArrayList<Fares> fixedFares) {
            this.fixedFares = fixedFares;
        }

        public ArrayList<Fares> getPackageFares() {
            return packageFares;
        }

        public void setPackageFares(ArrayList<Fares> packageFares) {
            this.packageFares = packageFares;
        }
    }

    /**
     * One fare row, also a non-static inner class. Every value, ids and flags included, is held as
     * a string, and Gson stores a JSON number here as its text. Any arithmetic must parse the
     * value first, and a missing key leaves null.
     */
    public class Fares {
        private String minimum_fare;
        private String minimum_fare_flag;
        private String trip_time_pulse_rate;
        private String base_hr;
        private String base_km;
        private String city_limits;
        private String base_fare;

        private String direction;
        private String car_model;
        private String extra_charges;
        private String extra_hour_fare;
        private String car_type;
        /**
         * fare_id is a string here while Fare.fareId is an int, so moving a value between them
         * needs parsing.
         */
        private String fare_id;
        private String surcharge;
        private String convenience_charges;
        private String extra_km_fare;
        private String night_charges;

        public String getMinimum_fare() {
            return minimum_fare;
        }

        public void setMinimum_fare(String minimum_fare) {
            this.minimum_fare = minimum_fare;
        }

        public String getMinimum_fare_flag() {
            return minimum_fare_flag;
        }

        public void setMinimum_fare_flag(String minimum_fare_flag) {
            this.minimum_fare_flag = minimum_fare_flag;
        }

        public String getTrip_time_pulse_rate() {
            return trip_time_pulse_rate;
        }

        public void setTrip_time_pulse_rate(String trip_time_pulse_rate) {
            this.trip_time_pulse_rate = trip_time_pulse_rate;
        }

        public String getBase_hr() {
            return base_hr;
        }

        public void setBase_hr(String base_hr) {
            this.base_hr = base_hr;
        }

        public String getBase_km() {
            return base_km;
        }

        public void setBase_km(String base_km) {
            this.base_km = base_km;
        }

        public String getCity_limits() {
            return city_limits;
        }

        public void setCity_limits(String city_limits) {
            this.city_limits = city_limits;
        }

        public String getBase_fare() {
            return base_fare;
        }

        public void setBase_fare(String base_fare) {
            this.base_fare = base_fare;
        }

        public String getExtra_km_fare() {
            return extra_km_fare;
        }

        public void setExtra_km_fare(String extra_km_fare) {
            this.extra_km_fare = extra_km_fare;
        }

        public String getNight_charges() {
            return night_charges;
        }

        public void setNight_charges(String night_charges) {
            this.night_charges = night_charges;
        }

        public String getDirection() {
            return direction;
        }

        public void setDirection(String direction) {
            this.direction = direction;
        }

        public String getCar_model() {
            return car_model;
        }

        public void setCar_model(String car_model) {
            this.car_model = car_model;
        }

        public String getExtra_charges() {
            return extra_charges;
        }

        public void setExtra_charges(String extra_charges) {
            this.extra_charges = extra_charges;
        }

        public String getExtra_hour_fare() {
            return extra_hour_fare;
        }

        public void setExtra_hour_fare(String extra_hour_fare) {
            this.extra_hour_fare = extra_hour_fare;
        }

        public String getCar_type() {
            return car_type;
        }

        public void setCar_type(String car_type) {
            this.car_type = car_type;
        }

        public String getFare_id() {
            return fare_id;
        }

        public void setFare_id(String fare_id) {
            this.fare_id = fare_id;
        }

        public String getSurcharge() {
            return surcharge;
        }

        public void setSurcharge(String surcharge) {
            this.surcharge = surcharge;
        }

        public String getConvenience_charges() {
            return convenience_charges;
        }

        public void setConvenience_charges(String convenience_charges) {
            this.convenience_charges = convenience_charges;
        }
    }
}
