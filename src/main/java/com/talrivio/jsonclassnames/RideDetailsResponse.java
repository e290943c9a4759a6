/*
 * Models a JSON reply about one booking for Gson. The top level holds a status string, an error
 * code and description, and a nested ResponseData object keyed response_data that carries the
 * booking's people, places, times and fare parts. Gson fills the fields by reflection, using the
 * @SerializedName key where one is given and the field name otherwise. Callers then read the
 * results through the getters. The set and with methods write the same fields; each with method
 * returns the object so several writes can be chained.
 */
package com.talrivio.jsonclassnames;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RideDetailsResponse {

    @Expose
    private String status;
    /**
     * Read from error_desc; it stays null when the reply omits the key or sends null.
     */
    @SerializedName("error_desc")
    @Expose
    private String errorDesc;
    /**
     * The code is kept as text, and Gson's string reading also accepts a JSON number, so a value
     * such as 401 arrives here as the string "401".
     */
    @SerializedName("error_code")
    @Expose
    private String errorCode;
    /**
     * The whole nested object under response_data; it is null when that key is absent, so a chain
     * such as getResponseData().getCity() needs a null check first.
     */
    @SerializedName("response_data")
    @Expose
    private ResponseData responseData;

    /**
     * @return The status
     */
    public String getStatus() {
        return status;
    }

    /**
     * @param status The status
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Chainable form of setStatus: it writes the same field and returns this same instance, not a
     * copy, so new RideDetailsResponse().withStatus(s).withErrorCode(c) builds one object.
     */
    public RideDetailsResponse withStatus(String status) {
        this.status = status;
        return this;
    }

    /**
     * @return The errorDesc
     */
    public String getErrorDesc() {
        return errorDesc;
    }

    /**
     * @param errorDesc The error_desc
     */
    public void setErrorDesc(String errorDesc) {
        this.errorDesc = errorDesc;
    }

    public RideDetailsResponse withErrorDesc(String errorDesc) {
        this.errorDesc = errorDesc;
        return this;
    }

    /**
     * @return The errorCode
     */
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * @param errorCode The error_code
     */
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public RideDetailsResponse withErrorCode(String errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    /**
     * @return The responseData
     */
    public ResponseData getResponseData() {
        return responseData;
    }

    /**
     * @param responseData The response_data
     */
    public void setResponseData(ResponseData responseData) {
        this.responseData = responseData;
    }

    /**
     * Stores the given reference itself, so later changes made through that ResponseData are also
     * seen through getResponseData.
     */
    public RideDetailsResponse withResponseData(ResponseData responseData) {
        this.responseData = responseData;
        return this;
    }

    /**
     * Static nested class, so Gson can create it without an outer RideDetailsResponse instance;
     * its boxed fields stay null when a key is missing, while its primitive float fields stay 0.0.
     */
    public static class ResponseData {
        /**
         * Read from the nested key status as an Integer; a fractional JSON value such as 1.5 makes
         * Gson fail the parse with a syntax exception rather than round it.
         */
        @Expose
        private Integer status;

        /**
         * A primitive float, so this reads 0.0 rather than null when paid_via_paytm is absent, and
         * callers cannot tell a missing amount from a zero one.
         */
        @SerializedName("paid_via_paytm")
        @Expose
        private float paytmPaid;

        /**
         * Also primitive, so a missing driver_collect_cash reads as 0.0, the same as an explicit
         * zero.
         */
        @SerializedName("driver_collect_cash")
        @Expose
        private float collectCash;

        /**
         * Declared as Object, so Gson picks the type from the JSON itself: with default settings a
         * number becomes a Double, a string a String, an object a map and an array a list, and
         * callers must test with instanceof before casting.
         */
        @Expose
        private Object rating;
        /**
         * Fare parts that may carry fractions are boxed Doubles, so they stay null when their key
         * is missing; unboxing one into a double without a check throws NullPointerException.
         */
        @SerializedName("extra_fare")
        @Expose
        private Double extraFare;
        /**
         * Counts such as this are Integers, so only whole JSON numbers parse into them; 3 is
         * accepted, while 3.5 fails the whole parse.
         */
        @SerializedName("base_km")
        @Expose
        private Integer baseKm;
        @SerializedName("traffic_time_fare")
        @Expose
        private Double trafficFare;
        @SerializedName("base_fare")
        @Expose
        private Double baseFare;
        @SerializedName("has_rating")
        @Expose
        private Boolean hasRating;
        /**
         * Kept as the raw text sent under pickup_time; no date or time parsing happens in this
         * class, and the same holds for pickup_date.
         */
        @SerializedName("pickup_time")
        @Expose
        private String pickupTime;
        @SerializedName("service_tax_amount")
        @Expose
        private Double serviceTaxAmount;
        @SerializedName("extra_km_fare")
        @Expose
        private Double extraKmFare;
        @SerializedName("pickup_address")
        @Expose
        private String pickupAddress;
        /**
         * The key customer_net_payable is stored in a field named fare; getFare, setFare and
         * withFare all work on this field, a primitive float that is 0.0 when the key is missing.
         */
        @SerializedName("customer_net_payable")
        @Expose
        private float fare;
        @SerializedName("pickup_area")
        @Expose
        private String pickupArea;
        @SerializedName("booking_status")
        @Expose
        private String bookingStatus;
        /**
         * advance_paid is another primitive float, so it reads as 0.0 when absent rather than
         * null.
         */
        @SerializedName("advance_paid")
        @Expose
        private float advancePaid;
        @SerializedName("customer_name")
        @Expose
        private String customerName;
        @SerializedName("car_type")
        @Expose
        private String carType;
        @SerializedName("traffic_time")
        @Expose
        private Integer trafficTime;
        @SerializedName("vehicle_number")
        @Expose
        private String vehicleNumber;
        @SerializedName("drop_area")
        @Expose
        private String dropArea;
        @SerializedName("pickup_date")
        @Expose
        private String pickupDate;
        /**
         * discount_amount is an Integer, unlike the Double fare parts, so a discount with a
         * fractional part in the JSON fails parsing here.
         */
        @SerializedName("discount_amount")
        @Expose
        private Integer discountAmount;
        @SerializedName("driver_number")
        @Expose
        private String driverNumber;
        /**
         * The two pickup coordinates are separate Doubles keyed pickup_longitude and
         * pickup_latitude, so either may be null on its own.
         */
        @SerializedName("pickup_longitude")
        @Expose
        private Double pickupLongitude;
        @SerializedName("driver_name")
        @Expose
        private String driverName;
        @SerializedName("booking_type")
        @Expose
        private String bookingType;
        @SerializedName("booking_id")
        @Expose
        private String bookingId;
        @SerializedName("travel_time")
        @Expose
        private Integer travelTime;
        /**
         * booking_fare is read as a whole-number Integer, while customer_net_payable above is a
         * float; the two are separate keys and nothing here relates them.
         */
        @SerializedName("booking_fare")
        @Expose
        private Integer bookingFare;
        @SerializedName("travel_distance")
        @Expose
        private Integer travelDistance;
        @SerializedName("extra_kms")
        @Expose
        private Integer extraKms;
        @SerializedName("customer_number")
        @Expose
        private String customerNumber;
        @SerializedName("traffic_base_fare")
        @Expose
        private Integer trafficBaseFare;
        @Expose
        private Integer surcharge;
        @SerializedName("pickup_latitude")
        @Expose
        private Double pickupLatitude;
        @SerializedName("trip_time_fare")
        @Expose
        private Double tripTimeFare;
        @Expose
        private String city;
        /**
         * The key min_fare_surcharge maps to minfaresurcharge, whose accessors are the plain pair
         * getMinfaresurcharge and setMinfaresurcharge.
         */
        @SerializedName("min_fare_surcharge")
        @Expose
        private Double minfaresurcharge;
        /**
         * surge_factor and surge_fare are primitive floats, so a reply that leaves out either key
         * reads 0.0 for it, the same as an explicit zero.
         */
        @SerializedName("surge_factor")
        @Expose
        private float surgefactor;
        @SerializedName("surge_fare")
        @Expose
        private float surgefare;

        /**
         * Returns the boxed value as stored, so the result is null when min_fare_surcharge was
         * missing.
         */
        public Double getMinfaresurcharge() {
            return minfaresurcharge;
        }

        public void setMinfaresurcharge(Double minfaresurcharge) {
            this.minfaresurcharge = minfaresurcharge;
        }

        /**
         * @return The status
         */
        public Integer getStatus() {
            return status;
        }

        /**
         * @param status The status
         */
        public void setStatus(Integer status) {
            this.status = status;
        }

        /**
         * Writes the nested status and returns this instance, as the other with methods in this
         * class do, so calls can be chained on one object.
         */
        public ResponseData withStatus(Integer status) {
            this.status = status;
            return this;
        }

        /**
         * Boxes the primitive paytmPaid, so the result is never null and is 0.0 when the key was
         * absent.
         */
        public Float getPaytmPaid() {
            return paytmPaid;
        }

        /**
         * Unboxes the argument into the float field, so passing null throws NullPointerException
         * instead of clearing the value.
         */
        public void setPaytmPaid(Float paytmPaid) {
            this.paytmPaid = paytmPaid;
        }

        /**
         * Boxes collectCash; never null, 0.0 when driver_collect_cash was missing.
         */
        public Float getCollectCash() {
            return collectCash;
        }

        /**
         * Same unboxing as setPaytmPaid: a null argument throws NullPointerException.
         */
        public void setCollectCash(Float collectCash) {
            this.collectCash = collectCash;
        }

        /**
         * @return The rating
         */
        public Object getRating() {
            return rating;
        }

        /**
         * @param rating The rating
         */
        public void setRating(Object rating) {
            this.rating = rating;
        }

        /**
         * Accepts any object, and getRating later hands back exactly what is stored here, with no
         * conversion.
         */
        public ResponseData withRating(Object rating) {
            this.rating = rating;
            return this;
        }

        /**
         * @return The extraFare
         */
        public Double getExtraFare() {
            return extraFare;
        }

        /**
         * @param extraFare The extra_fare
         */
        public void setExtraFare(Double extraFare) {
            this.extraFare = extraFare;
        }

        /**
         * Like the other with methods, it replaces the value and returns this; passing null is
         * allowed here because the field is a boxed Double.
         */
        public ResponseData withExtraFare(Double extraFare) {
            this.extraFare = extraFare;
            return this;
        }

        /**
         * @return The baseKm
         */
        public Integer getBaseKm() {
            return baseKm;
        }

        /**
         * @param baseKm The base_km
         */
        public void setBaseKm(Integer baseKm) {
            this.baseKm = baseKm;
        }

        public ResponseData withBaseKm(Integer baseKm) {
            this.baseKm = baseKm;
            return this;
        }

        /**
         * @return The trafficFare
         */
        public Double getTrafficFare() {
            return trafficFare;
        }

        /**
         * @param trafficFare The traffic_time_fare
         */
        public void setTrafficFare(Double trafficFare) {
            this.trafficFare = trafficFare;
        }

        public ResponseData withTrafficFare(Double trafficFare) {
            this.trafficFare = trafficFare;
            return this;
        }

        /**
         * @return The baseFare
         */
        public Double getBaseFare() {
            return baseFare;
        }

        /**
         * @param baseFare The base_fare
         */
        public void setBaseFare(Double baseFare) {
            this.baseFare = baseFare;
        }

        public ResponseData withBaseFare(Double baseFare) {
            this.baseFare = baseFare;
            return this;
        }

        /**
         * @return The hasRating
         */
        public Boolean getHasRating() {
            return hasRating;
        }

        /**
         * @param hasRating The has_rating
         */
        public void setHasRating(Boolean hasRating) {
            this.hasRating = hasRating;
        }

        public ResponseData withHasRating(Boolean hasRating) {
            this.hasRating = hasRating;
            return this;
        }

        /**
         * @return The pickupTime
         */
        public String getPickupTime() {
            return pickupTime;
        }

        /**
         * @param pickupTime The pickup_time
         */
        public void setPickupTime(String pickupTime) {
            this.pickupTime = pickupTime;
        }

        public ResponseData withPickupTime(String pickupTime) {
            this.pickupTime = pickupTime;
            return this;
        }

        /**
         * @return The serviceTaxAmount
         */
        public Double getServiceTaxAmount() {
            return serviceTaxAmount;
        }

        /**
         * @param serviceTaxAmount The service_tax_amount
         */
        public void setServiceTaxAmount(Double serviceTaxAmount) {
            this.serviceTaxAmount = serviceTaxAmount;
        }

        public ResponseData withServiceTaxAmount(Double serviceTaxAmount) {
            this.serviceTaxAmount = serviceTaxAmount;
            return this;
        }

        /**
         * @return The extraKmFare
         */
        public Double getExtraKmFare() {
            return extraKmFare;
        }

        /**
         * @param extraKmFare The extra_km_fare
         */
        public void setExtraKmFare(Double extraKmFare) {
            this.extraKmFare = extraKmFare;
        }

        public ResponseData withExtraKmFare(Double extraKmFare) {
            this.extraKmFare = extraKmFare;
            return this;
        }

        /**
         * @return The pickupAddress
         */
        public String getPickupAddress() {
            return pickupAddress;
        }

        /**
         * @param pickupAddress The pickup_address
         */
        public void setPickupAddress(String pickupAddress) {
            this.pickupAddress = pickupAddress;
        }

        public ResponseData withPickupAddress(String pickupAddress) {
            this.pickupAddress = pickupAddress;
            return this;
        }

        /**
         * @return The fare
         */
        public Float getFare() {
            // Boxes the primitive fare, so callers get 0.0 rather than null when
            // customer_net_payable was absent.
            return fare;
        }

        /**
         * @param fare The customer_net_payable
         */
        public void setFare(Float fare) {
            // Unboxing the Float means a null argument throws NullPointerException.
            this.fare = fare;
        }

        /**
         * Takes an Integer that is unboxed to int and widened to float, so null throws
         * NullPointerException, and integers above 16777216 can lose precision: 16777217 is stored
         * as 16777216.0.
         */
        public ResponseData withFare(Integer customerNetPayable) {
            this.fare = customerNetPayable;
            return this;
        }

        /**
         * @return The pickupArea
         */
        public String getPickupArea() {
            return pickupArea;
        }

        /**
         * @param pickupArea The pickup_area
         */
        public void setPickupArea(String pickupArea) {
            this.pickupArea = pickupArea;
        }

        public ResponseData withPickupArea(String pickupArea) {
            this.pickupArea = pickupArea;
            return this;
        }

        /**
         * @return The bookingStatus
         */
        public String getBookingStatus() {
            return bookingStatus;
        }

        /**
         * @param bookingStatus The booking_status
         */
        public void setBookingStatus(String bookingStatus) {
            this.bookingStatus = bookingStatus;
        }

        public ResponseData withBookingStatus(String bookingStatus) {
            this.bookingStatus = bookingStatus;
            return this;
        }

        /**
         * @return The advancePaid
         */
        public Float getAdvancePaid() {
            // Boxes advancePaid, giving 0.0 rather than null when advance_paid was missing.
            return advancePaid;
        }

        /**
         * Returns a primitive double by unboxing the Double field, so the call throws
         * NullPointerException whenever trip_time_fare was missing or sent as null.
         */
        public double getTripTimeFare() {
            return tripTimeFare;
        }

        /**
         * Accepts null, which then makes the next getTripTimeFare call throw on unboxing.
         */
        public void setTripTimeFare(Double tripTimeFare) {
            this.tripTimeFare = tripTimeFare;
        }

        /**
         * @param advancePaid The advance_paid
         */
        public void setAdvancePaid(Float advancePaid) {
            // Unboxes the argument, so null throws NullPointerException.
            this.advancePaid = advancePaid;
        }

        /**
         * Chainable form with the same unboxing, so a null argument throws before anything is
         * returned.
         */
        public ResponseData withAdvancePaid(Float advancePaid) {
            this.advancePaid = advancePaid;
            return this;
        }

        /**
         * @return The customerName
         */
        public String getCustomerName() {
            return customerName;
        }

        /**
         * @param customerName The customer_name
         */
        public void setCustomerName(String customerName) {
            this.customerName = customerName;
        }

        public ResponseData withCustomerName(String customerName) {
            this.customerName = customerName;
            return this;
        }

        /**
         * @return The carType
         */
        public String getCarType() {
            return carType;
        }

        /**
         * @param carType The car_type
         */
        public void setCarType(String carType) {
            this.carType = carType;
        }

        public ResponseData withCarType(String carType) {
            this.carType = carType;
            return this;
        }

        /**
         * @return The trafficTime
         */
        public Integer getTrafficTime() {
            return trafficTime;
        }

        /**
         * @param trafficTime The traffic_time
         */
        public void setTrafficTime(Integer trafficTime) {
            this.trafficTime = trafficTime;
        }

        public ResponseData withTrafficTime(Integer trafficTime) {
            this.trafficTime = trafficTime;
            return this;
        }

        /**
         * @return The vehicleNumber
         */
        public String getVehicleNumber() {
            return vehicleNumber;
        }

        /**
         * @param vehicleNumber The vehicle_number
         */
        public void setVehicleNumber(String vehicleNumber) {
            this.vehicleNumber = vehicleNumber;
        }

        public ResponseData withVehicleNumber(String vehicleNumber) {
            this.vehicleNumber = vehicleNumber;
            return this;
        }

        /**
         * @return The dropArea
         */
        public String getDropArea() {
            return dropArea;
        }

        /**
         * @param dropArea The drop_area
         */
        public void setDropArea(String dropArea) {
            this.dropArea = dropArea;
        }

        public ResponseData withDropArea(String dropArea) {
            this.dropArea = dropArea;
            return this;
        }

        /**
         * @return The pickupDate
         */
        public String getPickupDate() {
            return pickupDate;
        }

        /**
         * @param pickupDate The pickup_date
         */
        public void setPickupDate(String pickupDate) {
            this.pickupDate = pickupDate;
        }

        public ResponseData withPickupDate(String pickupDate) {
            this.pickupDate = pickupDate;
            return this;
        }

        /**
         * @return The discountAmount
         */
        public Integer getDiscountAmount() {
            return discountAmount;
        }

        /**
         * @param discountAmount The discount_amount
         */
        public void setDiscountAmount(Integer discountAmount) {
            this.discountAmount = discountAmount;
        }

        public ResponseData withDiscountAmount(Integer discountAmount) {
            this.discountAmount = discountAmount;
            return this;
        }

        /**
         * @return The driverNumber
         */
        public String getDriverNumber() {
            return driverNumber;
        }

        /**
         * @param driverNumber The driver_number
         */
        public void setDriverNumber(String driverNumber) {
            this.driverNumber = driverNumber;
        }

        public ResponseData withDriverNumber(String driverNumber) {
            this.driverNumber = driverNumber;
            return this;
        }

        /**
         * @return The pickupLongitude
         */
        public Double getPickupLongitude() {
            return pickupLongitude;
        }

        /**
         * @param pickupLongitude The pickup_longitude
         */
        public void setPickupLongitude(Double pickupLongitude) {
            this.pickupLongitude = pickupLongitude;
        }

        public ResponseData withPickupLongitude(Double pickupLongitude) {
            this.pickupLongitude = pickupLongitude;
            return this;
        }

        /**
         * @return The driverName
         */
        public String getDriverName() {
            return driverName;
        }

        /**
         * @param driverName The driver_name
         */
        public void setDriverName(String driverName) {
            this.driverName = driverName;
        }

        public ResponseData withDriverName(String driverName) {
            this.driverName = driverName;
            return this;
        }

        /**
         * @return The bookingType
         */
        public String getBookingType() {
            return bookingType;
        }

        /**
         * @param bookingType The booking_type
         */
        public void setBookingType(String bookingType) {
            this.bookingType = bookingType;
        }

        public ResponseData withBookingType(String bookingType) {
            this.bookingType = bookingType;
            return this;
        }

        /**
         * @return The bookingId
         */
        public String getBookingId() {
            return bookingId;
        }

        /**
         * @param bookingId The booking_id
         */
        public void setBookingId(String bookingId) {
            this.bookingId = bookingId;
        }

        public ResponseData withBookingId(String bookingId) {
            this.bookingId = bookingId;
            return this;
        }

        /**
         * @return The travelTime
         */
        public Integer getTravelTime() {
            return travelTime;
        }

        /**
         * @param travelTime The travel_time
         */
        public void setTravelTime(Integer travelTime) {
            this.travelTime = travelTime;
        }

        public ResponseData withTravelTime(Integer travelTime) {
            this.travelTime = travelTime;
            return this;
        }

        /**
         * @return The bookingFare
         */
        public Integer getBookingFare() {
            return bookingFare;
        }

        /**
         * @param bookingFare The booking_fare
         */
        public void setBookingFare(Integer bookingFare) {
            this.bookingFare = bookingFare;
        }

        public ResponseData withBookingFare(Integer bookingFare) {
            this.bookingFare = bookingFare;
            return this;
        }

        /**
         * @return The travelDistance
         */
        public Integer getTravelDistance() {
            return travelDistance;
        }

        /**
         * @param travelDistance The travel_distance
         */
        public void setTravelDistance(Integer travelDistance) {
            this.travelDistance = travelDistance;
        }

        public ResponseData withTravelDistance(Integer travelDistance) {
            this.travelDistance = travelDistance;
            return this;
        }

        /**
         * @return The extraKms
         */
        public Integer getExtraKms() {
            return extraKms;
        }

        /**
         * @param extraKms The extra_kms
         */
        public void setExtraKms(Integer extraKms) {
            this.extraKms = extraKms;
        }

        public ResponseData withExtraKms(Integer extraKms) {
            this.extraKms = extraKms;
            return this;
        }

        /**
         * @return The customerNumber
         */
        public String getCustomerNumber() {
            return customerNumber;
        }

        /**
         * @param customerNumber The customer_number
         */
        public void setCustomerNumber(String customerNumber) {
            this.customerNumber = customerNumber;
        }

        public ResponseData withCustomerNumber(String customerNumber) {
            this.customerNumber = customerNumber;
            return this;
        }

        /**
         * @return The trafficBaseFare
         */
        public Integer getTrafficBaseFare() {
            return trafficBaseFare;
        }

        /**
         * @param trafficBaseFare The traffic_base_fare
         */
        public void setTrafficBaseFare(Integer trafficBaseFare) {
            this.trafficBaseFare = trafficBaseFare;
        }

        public ResponseData withTrafficBaseFare(Integer trafficBaseFare) {
            this.trafficBaseFare = trafficBaseFare;
            return this;
        }

        /**
         * @return The surcharge
         */
        public Integer getSurcharge() {
            return surcharge;
        }

        /**
         * @param surcharge The surcharge
         */
        public void setSurcharge(Integer surcharge) {
            this.surcharge = surcharge;
        }

        public ResponseData withSurcharge(Integer surcharge) {
            this.surcharge = surcharge;
            return this;
        }

        /**
         * @return The pickupLatitude
         */
        public Double getPickupLatitude() {
            return pickupLatitude;
        }

        /**
         * @param pickupLatitude The pickup_latitude
         */
        public void setPickupLatitude(Double pickupLatitude) {
            this.pickupLatitude = pickupLatitude;
        }

        public ResponseData withPickupLatitude(Double pickupLatitude) {
            this.pickupLatitude = pickupLatitude;
            return this;
        }

        /**
         * @return The city
         */
        public String getCity() {
            return city;
        }

        /**
         * @param city The city
         */
        public void setCity(String city) {
            this.city = city;
        }

        public ResponseData withCity(String city) {
            this.city = city;
            return this;
        }

        /**
         * @return The surgefactor
         */
        public Float getSurgeFactor() {
            // Boxes the primitive surgefactor field, giving 0.0 rather than null when surge_factor
            // was missing.
            return surgefactor;
        }

        /**
         * @param surgeFactor The surge_factor
         */
        public void setSurgeFactor(Float surgeFactor) {
            // Unboxes into the float field; null throws NullPointerException.
            this.surgefactor = surgeFactor;
        }

        /**
         * @return The surgefare
         */
        public Float getSurgeFare() {
            // Boxes surgefare; 0.0 when surge_fare was absent.
            return surgefare;
        }

        /**
         * @param surgeFare The surge_fare
         */
        public void setSurgeFare(Float surgeFare) {
            // Unboxes, so a null argument throws NullPointerException.
            this.surgefare = surgeFare;
        }
    }
}
