package app.nav

import app.ui.messages.CategoryRepository

/**
 * Passes the category string unchanged to selectCategory on the held repository.
 */
private class SelectCategoryFunction(private val categoryRepository: CategoryRepository) : (String) -> Unit {
    override fun invoke(cat: String) {
        categoryRepository.selectCategory(cat)
    }
}
