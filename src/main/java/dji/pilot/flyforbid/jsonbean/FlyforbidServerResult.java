/*
 * Data holder with one public field: the release_limits list of FlyForbidElement items.
 */
package dji.pilot.flyforbid.jsonbean;

import dji.midware.data.forbid.model.FlyForbidElement;

import java.util.List;

public class FlyforbidServerResult {
    public List<FlyForbidElement> release_limits;
}
