/* Stand-in for the Unicom SDK native library megjb: ApplicationOnCreate only loads it. */
