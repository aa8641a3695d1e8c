// Stand-in for AChartEngine's chart screen (AChartEngine is not served by any registry): the
// Activity that ChartFactory's intents open. It rebuilds the GraphicalView from the intent's
// extras and shows it.
package org.achartengine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class GraphicalActivity extends Activity {
	static final String DATASET = "dataset";
	static final String RENDERER = "renderer";
	static final String TYPES = "types";
	static final String FORMAT = "format";
	static final String TITLE = "title";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String title = intent.getStringExtra(TITLE);
		// With no title extra the default window title stays, where AChartEngine's
		// GraphicalActivity hides the title bar.
		if (title != null)
			setTitle(title);
		setContentView(new GraphicalView(this,
				(XYMultipleSeriesDataset) intent.getSerializableExtra(DATASET),
				(XYMultipleSeriesRenderer) intent.getSerializableExtra(RENDERER),
				intent.getStringArrayExtra(TYPES), intent.getStringExtra(FORMAT)));
	}
}
