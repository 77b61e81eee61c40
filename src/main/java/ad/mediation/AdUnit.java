package ad.mediation;

import com.fyber.fairbid.mediation.display.NetworkModel;

import java.util.List;

/**
 * A placement's ad unit: its waterfall of network instances, best first.
 */
public class AdUnit {

	private final int id;
	private final List<NetworkModel> networkModels;

	public AdUnit(int id, List<NetworkModel> networkModels) {
		this.id = id;
		this.networkModels = networkModels;
	}

	public int getId() {
		return id;
	}

	public List<NetworkModel> getNetworkModels() {
		return networkModels;
	}
}
