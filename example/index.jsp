Target page; the preprocessor saw: ${preprocessed}
