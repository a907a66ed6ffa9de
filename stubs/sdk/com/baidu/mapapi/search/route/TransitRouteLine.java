// Stand-in for the Baidu search SDK's TransitRouteLine: a transit route and its steps.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;
import com.baidu.mapapi.search.core.VehicleInfo;

import java.util.List;

public class TransitRouteLine extends RouteLine<TransitRouteLine.TransitStep> {
	public static class TransitStep extends RouteStep {
		public enum TransitRouteStepType {
			BUSLINE, SUBWAY, WAKLING
		}

		private final TransitRouteStepType stepType;
		private final VehicleInfo vehicleInfo;

		TransitStep(TransitRouteStepType stepType, VehicleInfo vehicleInfo, int distance,
				int duration, List<LatLng> wayPoints, String instructions) {
			super(distance, duration, wayPoints, instructions);
			this.stepType = stepType;
			this.vehicleInfo = vehicleInfo;
		}

		public TransitRouteStepType getStepType() {
			return stepType;
		}

		/** The vehicle of a bus or subway step, null for a walking step. */
		public VehicleInfo getVehicleInfo() {
			return vehicleInfo;
		}
	}

	TransitRouteLine(RouteNode starting, RouteNode terminal, List<TransitStep> steps, int distance,
			int duration) {
		super(starting, terminal, steps, distance, duration);
	}
}
