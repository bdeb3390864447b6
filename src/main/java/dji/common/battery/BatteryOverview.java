/*
 * Immutable value that holds a battery's index, its connection flag and its remaining charge in
 * percent. Objects are compared by value, because equals and hashCode both use all three fields,
 * so instances behave consistently as keys in hash-based collections.
 */
package dji.common.battery;

/**
 * Overview over key battery metrics.
 */
public class BatteryOverview
{
	private final int index;
	private final boolean connected;
	private final int chargeRemainingInPercent;

	public BatteryOverview(int index, boolean connected, int percent)
	{
		this.index = index;
		this.connected = connected;
		this.chargeRemainingInPercent = percent;
	}

	public int getIndex()
	{
		return index;
	}

	public boolean isConnected()
	{
		return connected;
	}

	public int getChargeRemainingInPercent()
	{
		return chargeRemainingInPercent;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		BatteryOverview that = (BatteryOverview) o;

		if (getIndex() != that.getIndex())
			return false;
		if (isConnected() != that.isConnected())
			return false;
		return getChargeRemainingInPercent() == that.getChargeRemainingInPercent();
	}

	@Override
	public int hashCode()
	{
		int result = 1;
		result = 31 * result + getIndex();
		result = 31 * result + getChargeRemainingInPercent();
		// Connected adds 0 and disconnected adds 1. For example, index 2 at 80 percent and
		// connected gives ((31+2)*31+80)*31+0 = 34193.
		result = 31 * result + (isConnected() ? 0 : 1);
		return result;
	}
}
