package com.gallevo.sdk;

import com.google.gson.Gson;

/**
 * Instances come only from Builder, since the constructor is private.
 */
public class AccidentFeedback {
	
	private AccidentFeedback() {
		
	}
	

	
	public enum AccidentLoss {
	    MINOR_DAMAGE,
	    MAJOR_DAMAGE,
	    TOTAL_LOSS
	}
	
	public enum ImpactDirection {
	    /**
	     * Front part of the vehicle
	     */
	    FRONT,
	    /**
	     * Rear part of the vehicle
	     */
	    REAR,
	    /**
	     * Side part of the vehicle
	     */
	    SIDE
	}
	
	/**
	 * Builder for accident feedback. The values passed to it are not kept
	 * in the built feedback.
	 */
	public static class Builder {
		
		/**
		 * Every setter returns this same builder and leaves this instance as it is, so build()
		 * returns one shared object, even when called more than once.
		 */
		private AccidentFeedback feedback = new AccidentFeedback();
		
		public Builder(String accidentId, boolean userAtFault) {
			
		}
		
		public Builder setPersonalInjury(boolean personalInjury) {

			return this;
		}
		
		public Builder setTowingNeeded(boolean towingNeeded) {

			return this;
		}
		
		public Builder setImpactDirection(ImpactDirection impactDirection) {

			return this;
		}
		
		public Builder setAccidentLoss(AccidentLoss accidentLoss) {

			return this;
		}
		
		public Builder setAirbagDeployed(boolean airbagDeployed) {

			return this;
		}
		
		/**
	     * Builds accident feedback
	     */
		public AccidentFeedback build() {

			return feedback;
		}
	}
	
    /**
     * Gson writes out only the fields declared on this class. A new Gson is created on each call.
     */
    public String toJsonString() {
		
    	Gson gson = new Gson();
    	return gson.toJson(this);
		
	}
}
