/*
 * Same holder as FlyforbidServerResult, but release_limits lists FlyForbidElementAirMap items.
 */
package dji.pilot.flyforbid.jsonbean;

import dji.midware.data.forbid.model.FlyForbidElementAirMap;

import java.util.List;

public class FlyforbidServerResultAirMap {
    public List<FlyForbidElementAirMap> release_limits;
}
