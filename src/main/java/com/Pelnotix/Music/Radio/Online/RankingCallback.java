/*
 * Callback that receives an item list and a metadata list for updateScores.
 */
package com.Pelnotix.Music.Radio.Online;

import java.util.List;

public interface RankingCallback {
    void updateScores(List items, List metadata);
}
