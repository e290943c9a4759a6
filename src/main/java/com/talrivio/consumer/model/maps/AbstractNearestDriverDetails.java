/*
 * Gson model of the nearest-driver response: top-level status fields, plus a nested payload with a
 * list of nearby drivers and a list of vehicle categories. Fields without @SerializedName bind to
 * JSON keys spelled like the field, such as error_desc, response_data and carTypes. Annotated
 * fields bind to the quoted key instead. Values absent from the JSON keep Java defaults: null for
 * strings and lists, false for booleans and 0 for numbers.
 */
package com.talrivio.consumer.model.maps;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AbstractNearestDriverDetails {

	/**
	 * This is a primitive, so a response without a logout key reads as false rather than null.
	 */
	private boolean logout;
	private String status = null;
	private String message = null;
	private String error_desc = null;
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
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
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

	/**
	 * One vehicle category from carTypes, with its display data and per-category feature flags.
	 */
	public class Vehicle {
		public boolean isLinkedCategory() {
			return linkedCategory;
		}

		public void setLinkedCategory(boolean linkedCategory) {
			this.linkedCategory = linkedCategory;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getModel() {
			return model;
		}

		public void setModel(String model) {
			this.model = model;
		}

		public String getIconUrl() {
			return iconUrl;
		}

		public void setIconUrl(String iconUrl) {
			this.iconUrl = iconUrl;
		}

		public boolean isDefault() {
			return isDefault;
		}

		public void setDefault(boolean isDefault) {
			this.isDefault = isDefault;
		}

		public boolean isHasAc() {
			return hasAc;
		}

		public void setHasAc(boolean hasAc) {
			this.hasAc = hasAc;
		}

		/**
		 * Each annotated key fills the field below it. linkedCategory, model and hasAc bind to
		 * keys of the same name.
		 */
		@SerializedName("carType")
		String type;
		@SerializedName("carName")
		String name;
		@SerializedName("dashboardIconUrl")
		String iconUrl;
		@SerializedName("isDefault")
		boolean isDefault;
		boolean linkedCategory;
		String model;
		boolean hasAc;
		@SerializedName("mapIconUrl")
		String mapIconUrl;

		public String getMapIconUrl() {
			return mapIconUrl;
		}

		public void setMapIconUrl(String mapIconUrl) {
			this.mapIconUrl = mapIconUrl;
		}
		
		
		@SerializedName("showPickNow")
		boolean showPickNow;

		public boolean showPickNow() {
			return showPickNow;
		}

		public void setShowPickNow(boolean showPickNow) {
			this.showPickNow = showPickNow;
		}
		
		@SerializedName("showPickLater")
		boolean showPickLater;

		public boolean showPickLater() {
			return showPickLater;
		}

		public void setShowPickLater(boolean showPickLater) {
			this.showPickLater = showPickLater;
		}
		
		@SerializedName("showDiscountCoupon")
		boolean showDiscountCoupon;

		public boolean showDiscountCoupon() {
			return showDiscountCoupon;
		}

		public void setShowDiscountCoupon(boolean showDiscountCoupon) {
			this.showDiscountCoupon = showDiscountCoupon;
		}
		
		@SerializedName("enableAirport")
		boolean enableAirport;
		
		/**
		 * The JSON key useWallet fills this field, which is read through isWalletSupported().
		 */
		@SerializedName("useWallet")
		boolean isWalletSupported;

		public boolean isEnableAirport() {
			return enableAirport;
		}

		public void setEnableAirport(boolean enableAirport) {
			this.enableAirport = enableAirport;
		}

		public boolean isWalletSupported() {
			return isWalletSupported;
		}

		public void setWalletSupported(boolean isWalletSupported) {
			this.isWalletSupported = isWalletSupported;
		}
        
		@SerializedName("noCabText")
		private String noCabMessage;
		
		public String getNoCabMessage() {
			return noCabMessage;
		}
		public void setNoCabMessage(String noCabMessage) {
			this.noCabMessage = noCabMessage;
		}

		/**
		 * The JSON key noVehicleMessage fills this field, which is exposed as getVechicleStatus.
		 */
		@SerializedName("noVehicleMessage")
		private String vechicleStatus;
		
		/**
		 * For type "A", isDefault true and no noCabText, this gives ":Type:A", a newline, then
		 * ":Is default:true:NoCab:null".
		 */
		@Override
		public String toString() {			
			return ":Type:" + this.type + "\n" + ":Is default:" + this.isDefault + ":NoCab:" + this.noCabMessage;
		}

		/**
		 * Equality looks only at type. Two vehicles with the same non-null type are equal whatever
		 * their other fields. Two vehicles whose types are both null are equal only when they are
		 * the same instance. hashCode hashes type alone (0 when null), so equal vehicles share a
		 * hash, and contains, indexOf and hash-based sets match vehicles by type.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (!(o instanceof Vehicle)) {
				return false;
			}
			String otherType = ((Vehicle) o).getType();
			if (otherType != null && otherType.equals(type)) {
				return true;
			}
			return false;
		}

		@Override
		public int hashCode() {
			return type == null ? 0 : type.hashCode();
		}

		public String getVechicleStatus() {
			return vechicleStatus;
		}

		public void setVechicleStatus(String vechicleStatus) {
			this.vechicleStatus = vechicleStatus;
		}
	}

	public class ResponseData {
		/**
		 * The JSON array under the key data fills this list. It is null when the response has no
		 * such key.
		 */
		@SerializedName("data")
		private ArrayList<NearestDriver> nearestDrivers = null;
		private ArrayList<Vehicle> carTypes = null;

		public ArrayList<NearestDriver> getNearestDrivers() {
			return nearestDrivers;
		}

		public void setNearestDrivers(ArrayList<NearestDriver> nearestDrivers) {
			this.nearestDrivers = nearestDrivers;
		}

		public ArrayList<Vehicle> getCarTypes() {
			return carTypes;
		}

		public void setCarTypes(ArrayList<Vehicle> carTypes) {
			this.carTypes = carTypes;
		}

	}
	
	/**
	 * One nearby driver. vehicleType is read from the same carType key that fills Vehicle.type.
	 */
	public class NearestDriver {

		@SerializedName("carType")
		String vehicleType;
		double latitude;
		double longitude;
		double distance;
		/**
		 * The JSON key duration fills eta.
		 */
		@SerializedName("duration")
		int eta;
		public static final int NO_DRIVERS = -1;

		public String getVehicleType() {
			return vehicleType;
		}

		public void setVehicleType(String vehicleType) {
			this.vehicleType = vehicleType;
		}

		public double getLatitude() {
			return latitude;
		}

		public void setLatitude(double latitude) {
			this.latitude = latitude;
		}

		public double getLongitude() {
			return longitude;
		}

		public void setLongitude(double longitude) {
			this.longitude = longitude;
		}

		public double getDistance() {
			return distance;
		}

		public void setDistance(double distance) {
			this.distance = distance;
		}

		public int getEta() {
			return eta;
		}

		public void setEta(int eta) {
			this.eta = eta;
		}

	}
}
