// Stand-in for the Baidu search SDK's RouteLine: start and end nodes, steps, distance and duration.
package com.baidu.mapapi.search.core;

import java.util.List;

public class RouteLine<T extends RouteStep> {
	private RouteNode starting;
	private RouteNode terminal;
	private List<T> steps;
	private int distance;
	private int duration;

	protected RouteLine(RouteNode starting, RouteNode terminal, List<T> steps, int distance,
			int duration) {
		this.starting = starting;
		this.terminal = terminal;
		this.steps = steps;
		this.distance = distance;
		this.duration = duration;
	}

	public RouteNode getStarting() {
		return starting;
	}

	public RouteNode getTerminal() {
		return terminal;
	}

	public List<T> getAllStep() {
		return steps;
	}

	/** Metres. */
	public int getDistance() {
		return distance;
	}

	/** Seconds. */
	public int getDuration() {
		return duration;
	}
}
