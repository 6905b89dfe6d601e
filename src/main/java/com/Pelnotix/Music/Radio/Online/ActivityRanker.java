package com.Pelnotix.Music.Radio.Online;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ranks activities by how recently and heavily their packages were used.
 */
final class ActivityRanker implements RankingCallback
{
	// Scores keyed by package name, rebuilt on every update
	private final Map scores;
	final RankingContext context;

	private ActivityRanker(RankingContext context)
	{
		scores = new HashMap();

		this.context = context;
	}

	/**
	 * The byte argument is ignored and only selects this constructor.
	 */
	ActivityRanker(RankingContext context, byte ignored)
	{
		this(context);
	}

	@Override
	public final void updateScores(List scores, List weightedActivityList)
	{
		final Map scoreMap = this.scores;

		// Scores are rebuilt from zero each call, so earlier updates leave no trace.
		scoreMap.clear();
		final int activityScoresSize = scores.size();
		ActivityScore activityScore;

		// Assign each entry in our scores array a zero
		// score, and store it in a map so that we can
		// easily update its score during the compute stage

		for (int i = 0; i < activityScoresSize; i++)
		{
			activityScore = (ActivityScore)scores.get(i);
			activityScore.score = 0.0f;
			// Entries sharing a package name overwrite each other in the map, so only the last
			// gets scored.
			scoreMap.put(activityScore.resolveInfo.activityInfo.packageName, activityScore);
		}

		// Walk the weighted list from the end, decaying the
		// weight after each entry that has a score
		int weightedActivitySize = weightedActivityList.size() - 1;
		float weight = 1.0f;

		ActivityTimeWeight timeWeight;

		for (; weightedActivitySize >= 0; weightedActivitySize--)
		{
			timeWeight = (ActivityTimeWeight)weightedActivityList.get(weightedActivitySize);

			// Skip packages that are not in the score list
			if ((activityScore = (ActivityScore)scoreMap.get(timeWeight.activity.getPackageName())) != null)
			{
				activityScore.score += weight * timeWeight.weight;
				// Decay applies only after a matched entry, so skipped packages do not lower later
				// weights.
				weight *= 0.95f;
			}
		}

		// Finally sort by the new values
		Collections.sort(scores);
	}
}
