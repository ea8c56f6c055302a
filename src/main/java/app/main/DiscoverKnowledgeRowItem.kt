/*
 * Lays out a horizontal row of knowledge cards as one lazy list item, giving each card an equal
 * weighted share of the width. A click reports the entry's id, and the tutorial step decides
 * whether the cards are tagged as coach-mark targets.
 */
package app.main

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.model.EncyclopediaEntry
import app.guide.coachTarget
import app.guide.CoachTarget
import app.ui.components.KnowledgeCard

internal class DiscoverKnowledgeRowItem(
    private val entries: List<EncyclopediaEntry>,
    private val compact: Boolean,
    private val onClick: (String) -> Unit,
    private val tutorialStep: Int,
) {
    @Composable
    fun LazyItemScope.renderKnowledgeRow() {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Every card gets the same weight, so two entries split the row in half after the 12dp
            // gap; at step 0 each card is tagged with the same Grid target.
            entries.forEach { entry ->
                // The first tutorial step highlights the knowledge grid.
                val modifier = Modifier
                    .weight(1f)
                    .then(if (tutorialStep == 0) Modifier.coachTarget(CoachTarget.Grid) else Modifier)
                // Cards are drawn stacked when the row is not compact; compact rows add no spacer
                // below, so a single entry fills the whole row.
                KnowledgeCard(entry, { onClick(entry.id) }, modifier = modifier, stacked = !compact)
            }
            // Keeps a lone card at half width.
            if (!compact && entries.size == 1) Spacer(Modifier.weight(1f))
        }
    }
}
