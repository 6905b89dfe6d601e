package com.Pelnotix.Music.Radio.Online;

/**
 * The owner of an {@link ActivityRanker}: the model whose activities it ranks.
 */
final class RankingContext {
}
