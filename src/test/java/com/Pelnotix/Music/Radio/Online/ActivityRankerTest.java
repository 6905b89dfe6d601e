/*
 * Checks that ActivityRanker scores candidates from a usage history, counting from the newest use
 * back, with each older matching use weighted by another factor of 0.95. It also checks that the
 * list is then reordered by descending score, and that a use whose package matches no candidate is
 * skipped without using up a decay step.
 */
package com.Pelnotix.Music.Radio.Online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ActivityRankerTest {

    /**
     * A candidate identified only by its package name; a candidate with no recorded use keeps a
     * score of 0, as notes shows.
     */
    private static ActivityScore score(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        return new ActivityScore(info);
    }

    private static ActivityTimeWeight use(String packageName, float weight) {
        return new ActivityTimeWeight(new ComponentName(packageName, packageName + ".Main"), 0L, weight);
    }

    @Test
    public void recentUseCountsMostAndUnknownPackagesAreSkipped() {
        ActivityScore mail = score("mail"), chat = score("chat"), notes = score("notes");
        // Filled in reverse of the expected ranking, so the final assertions prove the ranker
        // reordered the list in place.
        List<ActivityScore> scores = new ArrayList<>(Arrays.asList(notes, chat, mail));
        // oldest first: chat once, mail twice, an app that can't take the intent in between
        List<ActivityTimeWeight> history = Arrays.asList(
                use("mail", 1f), use("gone", 1f), use("chat", 2f), use("mail", 1f));

        RankingCallback ranker = new ActivityRanker(new RankingContext(), (byte) 0);
        ranker.updateScores(scores, history);

        // newest mail 1, chat 2 * 0.95, "gone" skipped without decay, older mail 0.95^2
        assertEquals(1f + 0.9025f, mail.score, 1e-5);
        // chat's one use, weight 2, lies one counted step behind the newest mail, giving 2 × 0.95
        // = 1.9.
        assertEquals(1.9f, chat.score, 1e-5);
        assertEquals(0f, notes.score, 0f);
        // mail (1.9025) outranks chat (1.9) only because of its older, decayed second use.
        assertSame(mail, scores.get(0));
        assertSame(chat, scores.get(1));
        assertSame(notes, scores.get(2));
    }
}
