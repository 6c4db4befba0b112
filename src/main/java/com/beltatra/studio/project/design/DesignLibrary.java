package com.beltatra.studio.project.design;

import com.beltatra.presto.util.AppUtils;
import com.beltatra.presto.util.ObjectList;

import java.util.Collections;

/**
 * Holds the loaded lookbooks and their load time, and answers lookups, searches and random picks
 * over them.
 */
public class DesignLibrary {
    private final ObjectList<Lookbook> lookbooks;
    private final long                 loadedAt;


    public DesignLibrary(final ObjectList<Lookbook> lookbooks,
                         final long loadedAt) {
        this.lookbooks = lookbooks;
        this.loadedAt = loadedAt;
    }


    private ObjectList<String> buildSearchPatterns(final String search) {
        final ObjectList<String> patterns = new ObjectList<>();

        // search for the string as a list of words
        final String[] words = search.split("\\W+");

        // use at most the first 8 words
        final int numWords = Math.min(words.length, 8);
        for (int i = 0; i < numWords; i++) {
            final String word = words[i];

            // skip words shorter than 3 characters
            if (word.length() < 3) {
                continue;
            }
            // matches() must cover the whole text, hence .* on both sides; (?i:) ignores case.
            // E.g. "Blue floral" gives (?i:.*Blue.*) and (?i:.*floral.*).
            patterns.add("(?i:.*" + word + ".*)");
        }
        return patterns;
    }


    public ObjectList<Lookbook> getLookbooks() {
        return lookbooks;
    }


    /**
     * Build a list of designs by randomly choosing from all lookbooks and
     * their designs.
     *
     * @return list of {count} distinct design items, fewer when the lookbooks hold fewer, or an
     *         empty list if there are no lookbooks
     */
    public ObjectList<BackgroundItem> pickRandomBackgrounds(final int count) {
        final ObjectList<BackgroundItem> choices = new ObjectList<>(count);
        if (! lookbooks.isEmpty()) {
            // Ends once count distinct designs are collected, or all of them when the lookbooks
            // together hold fewer; a lookbook without designs is drawn again.
            final int available = getDesigns(count).size();
            while (choices.size() < available) {
                final Lookbook lookbook = lookbooks.get((int) (Math.random() * lookbooks.size()));
                if (lookbook.getBackgrounds().isEmpty()) {
                    continue;
                }
                final BackgroundItem design = lookbook.getBackgrounds().get((int) (Math.random() * lookbook.getBackgrounds().size()));
                if (! choices.contains(design)) {
                    choices.add(design);
                }
            }
        }
        return choices;
    }


    /**
     * The distinct designs of all lookbooks in random order, at most {max} of them; fewer when the
     * lookbooks hold fewer.
     */
    public ObjectList<BackgroundItem> getDesigns(final int max) {
        final ObjectList<BackgroundItem> designs = new ObjectList<>();
        for (final Lookbook lookbook : lookbooks) {
            for (final BackgroundItem design : lookbook.getBackgrounds()) {
                if (! designs.contains(design)) {
                    designs.add(design);
                }
            }
        }
        Collections.shuffle(designs.items);
        designs.truncate(max);
        return designs;
    }


    /**
     * Convert multi-bag of lookbook names to a list of lookbooks.
     * 
     * @param multiBag rows containing lookbook names in the first field
     * @return list of resolved lookbook objects
     */
    public ObjectList<Lookbook> findLookbooksByNames(final ObjectList<ObjectList> multiBag) {
        final ObjectList<Lookbook> list = new ObjectList<>();
        for (final ObjectList<String> card : multiBag) {
            final String lookbookName = card.get(0);
            for (final Lookbook lookbook : lookbooks) {
                // Names match ignoring case. Each lookbook is added once, in the order the rows
                // name them, and unknown names are dropped.
                if (lookbook.getName().equalsIgnoreCase(lookbookName) && ! list.contains(lookbook)) {
                    list.add(lookbook);
                }
            }
        }
        return list;
    }


    public Lookbook findLookbookById(final String lookbookId) {
        for (final Lookbook lookbook : lookbooks) {
            // Exact, case-sensitive match; null when none matches.
            if (lookbook.getId().equals(lookbookId)) {
                return lookbook;
            }
        }
        return null;
    }


    public void searchBackgrounds(final String terms,
                                  final ObjectList<BackgroundItem> results) {
        // results is emptied first, so with no usable words it comes back empty.
        results.clear();
        final ObjectList<String> patterns = buildSearchPatterns(terms);
        if (! patterns.isEmpty()) {
            for (final Lookbook lookbook : lookbooks) {
                for (final BackgroundItem d : lookbook.getBackgrounds()) {
                    final String searchText = d.getSearchText();
                    for (final String pattern : patterns) {
                        if (searchText.matches(pattern)) {
                            results.add(d);
                            // A design matching any one word is added once; the words are
                            // alternatives, not all required.
                            break;
                        }
                    }
                }
            }
        }
    }


    /**
     * Convert multi-bag of background identifiers to a list of backgrounds.
     * 
     * @param items rows containing background ids in the first field
     * @return list of resolved background objects
     */
    public ObjectList<BackgroundItem> findBackgroundsByIds(final ObjectList<ObjectList> items) {
        final ObjectList<BackgroundItem> results = new ObjectList<>();
        for (final ObjectList<String> card : items) {
            final String backgroundId = card.get(0);
            for (final Lookbook lb : lookbooks) {
                for (final BackgroundItem item : lb.getBackgrounds()) {
                    // Unlike findBackgroundById, ids match ignoring case here.
                    if (item.getId().equalsIgnoreCase(backgroundId) && ! results.contains(item)) {
                        results.add(item);
                    }
                }
            }
        }
        return results;
    }


    public BackgroundItem findBackgroundById(final String id) {
        for (final Lookbook lb : lookbooks) {
            for (final BackgroundItem background : lb.getBackgrounds()) {
                if (background.getId().equals(id)) {
                    return background;
                }
            }
        }
        return null;
    }


    // check to see if the last refresh is more than 18 hours old
    public boolean isCacheExpired() {
        // 64800000 ms = 18 × 3600 × 1000, i.e. 18 hours after loadedAt.
        return ((loadedAt + 64800000L) < AppUtils.nowMillis());
    }

}
